/*
 * Bundles a Properties list and an Importances value in one read-only object.
 */
package jeez.pms.bean;

public class Properties_Importances {
    private Properties Properties;
    private Importances Importances;

    public Properties getProperties() {
        return Properties;
    }

    public Importances getImportances() {
        return Importances;
    }
}
