/*
 * Builds a search request body that holds one query. The constructor wraps a single Payload in the
 * requests list. Payload copies the caller's index name, params, tags, highlight attributes,
 * click-analytics flag, facets, facet limit, page, rule contexts and filters into its fields. It
 * also adds two fixed values that callers cannot change: four attributes to retrieve and 200 hits
 * per page.
 */
package com.dorvivio.whatthefont.fontdetail;

import java.util.ArrayList;

public class AlgoliaRequestPayload {

    /**
     * Only the constructor writes this list, so each instance carries exactly one Payload.
     */
    private ArrayList<Payload> requests;

    public AlgoliaRequestPayload(String indexName, String params,
                                 ArrayList<String> analyticsTags,
                                 ArrayList<String> attributesToHighlight,
                                 boolean clickAnalytics, ArrayList<String> facets,
                                 int maxValuesPerFacet, int page,
                                 ArrayList<String> ruleContexts, String filters) {
        Payload payload = new Payload(indexName, params, analyticsTags,
                attributesToHighlight, clickAnalytics, facets, maxValuesPerFacet, page, ruleContexts,
                filters);
        requests = new ArrayList<>();
        requests.add(payload);
    }

    private class Payload {

        public String indexName;
        /**
         * This is fixed per payload rather than passed in: every request asks for the foundry name
         * and three font_data fields.
         */
        private final String[] attributesToRetrieve = {"foundry_name", "font_data.name",
                "font_data.handle",
                "font_data.md5"};
        public String params;
        public ArrayList<String> analyticsTags;
        public ArrayList<String> attributesToHighlight;
        public boolean clickAnalytics;
        public ArrayList<String> facets;
        public int maxValuesPerFacet;
        public int page;
        public ArrayList<String> ruleContexts;
        public String filters;
        /**
         * This page size is the same for every request; only the page index comes from the caller.
         */
        private final int hitsPerPage = 200;

        public Payload(String indexName, String params,
                       ArrayList<String> analyticsTags,
                       ArrayList<String> attributesToHighlight,
                       boolean clickAnalytics, ArrayList<String> facets, int maxValuesPerFacet,
                       int page, ArrayList<String> ruleContexts, String filters) {
            this.indexName = indexName;
            this.params = params;
            this.analyticsTags = analyticsTags;
            this.attributesToHighlight = attributesToHighlight;
            this.clickAnalytics = clickAnalytics;
            this.facets = facets;
            this.maxValuesPerFacet = maxValuesPerFacet;
            this.page = page;
            this.ruleContexts = ruleContexts;
            this.filters = filters;
        }
    }
}
