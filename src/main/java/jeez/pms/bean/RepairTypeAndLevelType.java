/*
 * Bundles a LevelTypes value, held in LevelItems, with a RepairTypes list, both read-only.
 */
package jeez.pms.bean;

public class RepairTypeAndLevelType {
    private LevelTypes LevelItems;
    private RepairTypes RepairTypes;

    public LevelTypes getLevelItems() {
        return LevelItems;
    }

    public RepairTypes getRepairTypes() {
        return RepairTypes;
    }
}
