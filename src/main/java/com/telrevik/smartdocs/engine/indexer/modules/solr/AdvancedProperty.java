/*
 * Parses one pipe-separated string of id, type and optional value, and derives a Solr field name
 * from a fixed prefix, the id and a suffix chosen by the type. All the parsing happens in the
 * constructor. The setters each change only their own field and do not recompute the datatype or
 * field name.
 */
package com.telrevik.smartdocs.engine.indexer.modules.solr;

public class AdvancedProperty {

    private static final String ADV_PROPERTY_PREFIX = "ap_";
    private static final String SOLR_DATATYPE_TEXT = "_t";
    private static final String SOLR_DATATYPE_TINYLONG = "_tl";
    private static final String SOLR_DATATYPE_BOOL = "_b";
    private static final String SOLR_DATATYPE_DOUBLE = "_td";


    private String advancedProperty;
    private String propertyId;
    private String propertyType;
    private String propertyValue;

    private String solrDatatype;
    private String solrFieldName;

    /**
     * advProp must not be null, since split is called on it; the raw string is kept as given in
     * advancedProperty.
     */
    public AdvancedProperty(String advProp) {

        this.advancedProperty = advProp;

        // At most three parts, so a value may contain "|"; "7|STRING|" gives an empty value, which
        // is taken as null.
        String[] parts = advancedProperty.split("\\|", 3);

        // Fewer than two parts throws ArrayIndexOutOfBoundsException.
        if(parts.length == 3 && !parts[2].isEmpty()) {
            this.propertyId = parts[0];
            this.propertyType = parts[1];
            this.propertyValue = parts[2];
        }else {
            this.propertyId = parts[0];
            this.propertyType = parts[1];
            this.propertyValue = null;
        }

        // Upper-casing makes the type match whatever its case; a type outside the six cases leaves
        // solrDatatype null, and the field name then ends in "null".
        switch(propertyType.toUpperCase()) {
            case "STRING":
                this.solrDatatype = SOLR_DATATYPE_TEXT;
                break;
            case "LONG":
                this.solrDatatype = SOLR_DATATYPE_TINYLONG;
                break;
            case "BOOLEAN":
                this.solrDatatype = SOLR_DATATYPE_BOOL;
                break;
            // DATE shares the long suffix with LONG, and LIST shares the text suffix with STRING.
            case "DATE":
                this.solrDatatype = SOLR_DATATYPE_TINYLONG;
                break;
            case "DOUBLE":
                this.solrDatatype = SOLR_DATATYPE_DOUBLE;
                break;
            case "LIST":
                this.solrDatatype = SOLR_DATATYPE_TEXT;
                break;
        }

        // For example, "42|long|1700" gives id "42", value "1700" and the field name ap_42_tl.
        this.solrFieldName = ADV_PROPERTY_PREFIX + propertyId + solrDatatype;

    }

    public String getAdvancedProperty() {
        return advancedProperty;
    }

    public void setAdvancedProperty(String advancedProperty) {
        this.advancedProperty = advancedProperty;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getSolrDatatype() {
        return solrDatatype;
    }

    public void setSolrDatatype(String solrDatatype) {
        this.solrDatatype = solrDatatype;
    }

    public String getSolrFieldName() {
        return solrFieldName;
    }

    public void setSolrFieldName(String solrFieldName) {
        this.solrFieldName = solrFieldName;
    }
}
