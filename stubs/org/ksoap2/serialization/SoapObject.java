// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (not served): a named SOAP element
// holding its child properties in order, printed the way ksoap2 prints it.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /**
     * Only lookup by index exists; ksoap2 can also look a property up by name, which this stub
     * lacks.
     */
    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            Object value = propertyValues.get(i);
            if (value instanceof SoapObject) {
                buf.append(value);
            } else {
                buf.append(propertyNames.get(i)).append('=').append(value).append("; ");
            }
        }
        return buf.append('}').toString();
    }
}
