package com.dalrilio.atina.odataconnector.internal.model.metadata;

/**
 * One member of an enum type: its name and the value the metadata gives it.
 */
public class EnumMember {

    private String name;
    private String value;

    public EnumMember() {
    }

    public EnumMember(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
