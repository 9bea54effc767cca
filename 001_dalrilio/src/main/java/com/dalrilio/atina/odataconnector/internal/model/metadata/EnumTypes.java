/*
 * Indexes enumeration descriptions by their name in a hash map, so toString lists them in no set
 * order.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EnumTypes {
    private Map<String, EnumType> types;
    
    public EnumTypes(){
        this.types = new HashMap<String, EnumType>();
    }

    public Map<String, EnumType> getTypes() {
        return types;
    }

    public void setTypes(Map<String, EnumType> types) {
        this.types = types;
    }
    
    /**
     * Keyed by enum name, so adding a second type with the same name replaces the first.
     */
    public void addType(EnumType et){
        types.put(et.getEnumName(), et);
    }
    
    /**
     * An unknown name makes get return null, and this call then throws NullPointerException.
     */
    public String getEnumType(String enumName){
        return types.get(enumName).getEnumType();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<EnumType> it = types.values().iterator();
        
        
        while (it.hasNext()) {
            sb.append("\n"+it.next().toString());
        }
        
        return sb.toString();
    }
    
    
}
