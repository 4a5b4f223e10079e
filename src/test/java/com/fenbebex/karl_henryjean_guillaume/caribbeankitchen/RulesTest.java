/*
 * Unit tests for rules that need no Android runtime, hence no AppCase and no Robolectric. They
 * cover DistanceTimeparser reading a route's first leg, how Product and ProductOption join chosen
 * options into text, ids and a price, and the required-option check.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest {

    @Test
    public void theParserReadsTheFirstLegOrNothing() throws Exception {
        String leg = "{\"distance\":{\"text\":\"3.0 mi\"},\"duration\":{\"text\":\"6 mins\"}}";
        JSONObject route = new JSONObject("{\"routes\":[{\"legs\":[" + leg + "]}]}");
        DistanceTimeparser parser = new DistanceTimeparser();
        // parse returns the distance map at index 0 and the duration map at index 1.
        assertEquals("3.0 mi", parser.parse(route).get(0).get("distance"));
        assertEquals("6 mins", parser.parse(route).get(1).get("duration"));
        assertTrue(parser.parse(new JSONObject("{\"routes\":[]}")).isEmpty());
        // A leg with a distance but no duration gives an empty result, not just the distance.
        assertTrue(parser.parse(new JSONObject("{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"1 mi\"}}]}]}")).isEmpty());
    }

    @Test
    public void choicesJoinInTheirTextsIdsAndPrice() {
        Product product = AppCase.jerkChicken(true);
        ProductOption sauce = new ProductOption();
        Choice hot = new Choice();
        hot.id = "121";
        hot.name = "Hot";
        sauce.userChoices.add(hot);
        Choice mild = new Choice();
        mild.id = "122";
        mild.name = "Mild";
        mild.price = "0.5";
        sauce.userChoices.add(mild);
        // The empty option at index 0 adds no text to the joined result.
        product.optionsWithChoices.add(0, new ProductOption());
        product.optionsWithChoices.add(sauce);

        assertEquals("121,122", sauce.getUserChoiceId());
        // Options are joined with ", " and choices within one option with ",".
        assertEquals("Plantains, Hot,Mild", product.getOptionChoiceText());
        // 14 plus Mild's 0.5 gives 14.5; Hot has no price set and adds nothing.
        assertEquals("14.5", product.getPrice());
        assertFalse(product.isNoOptions());
        assertTrue(AppCase.jerkChicken(false).isNoOptions());
    }

    @Test
    public void aRequiredOptionNeedsAChoice() {
        assertFalse(AppCase.jerkChicken(false).isRequiredCheckOk());
        assertTrue(AppCase.jerkChicken(true).isRequiredCheckOk());
        // An option with no choices passes the required check.
        assertTrue(new ProductOption().isRequiredCheckOk());
    }
}
