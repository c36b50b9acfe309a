/*
 * Checks how AdvancedProperty reads an "id|TYPE|value" string: the Solr field name is "ap_" plus
 * the id plus a suffix chosen by the type, and an empty third part gives a null value.
 */
package com.telrevik.smartdocs.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telrevik.smartdocs.engine.indexer.modules.solr.AdvancedProperty;

import org.junit.Test;

public class AdvancedPropertyTest {

    @Test
    public void eachTypeGetsItsSolrFieldSuffix() {
        // Each row pairs an input with its expected name. LONG and DATE share "_tl", and the
        // unknown type OTHER yields "ap_7null", with no underscore before "null".
        String[][] cases = {
                {"1|STRING|a", "ap_1_t"}, {"2|list|a", "ap_2_t"}, {"3|LONG|5", "ap_3_tl"},
                {"4|DATE|5", "ap_4_tl"}, {"5|BOOLEAN|true", "ap_5_b"}, {"6|DOUBLE|1.5", "ap_6_td"},
                {"7|OTHER|x", "ap_7null"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], new AdvancedProperty(c[0]).getSolrFieldName());
        }
    }

    @Test
    public void aMissingValueIsNull() {
        AdvancedProperty property = new AdvancedProperty("9|STRING|");
        assertEquals("ap_9_t", property.getSolrFieldName());
        assertNull(property.getPropertyValue());
    }
}
