/*
 * Describes one enumeration from service metadata: its name, a flag value, an underlying type
 * string and an ordered list of members. Only the three-argument constructor creates the member
 * list. After the no-argument constructor, setEnumMembers must be called before addMember or
 * toString, which would otherwise dereference a null list.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

import java.util.ArrayList;
import java.util.Iterator;

public class EnumType {
    private String enumName;
    private Boolean enumFlag;
    private String enumType;
    private ArrayList<EnumMember> enumMembers;
    
    public EnumType(){
        
    }
    
    public EnumType(String enumName, Boolean enumFlag, String enumType){
        this.enumName = enumName;
        this.enumFlag = enumFlag;
        this.enumType = enumType;
        this.enumMembers = new ArrayList<>();
    }
    
    public String getEnumName() {
        return enumName;
    }

    public void setEnumName(String enumName) {
        this.enumName = enumName;
    }

    public Boolean getEnumFlag() {
        return enumFlag;
    }

    public void setEnumFlag(Boolean enumFlag) {
        this.enumFlag = enumFlag;
    }

    public String getEnumType() {
        return enumType;
    }

    public void setEnumType(String enumType) {
        this.enumType = enumType;
    }

    public ArrayList<EnumMember> getEnumMembers() {
        return enumMembers;
    }

    public void setEnumMembers(ArrayList<EnumMember> enumMembers) {
        this.enumMembers = enumMembers;
    }
    
    /**
     * Members keep insertion order, and duplicates are not rejected.
     */
    public void addMember(EnumMember enumMember){
        enumMembers.add(enumMember);
    }

    @Override
    public String toString() {
        // Output starts with "Model:" and the name and type joined by a dot, then puts each
        // member's own toString on a new line.
        StringBuilder sb = new StringBuilder();
        Iterator<EnumMember> it = enumMembers.iterator();
        sb.append("Model:"+enumName+"."+enumType);
        while (it.hasNext()) {
            sb.append("\n"+it.next().toString());
        }
        
        return sb.toString();
    }
    
    
}
