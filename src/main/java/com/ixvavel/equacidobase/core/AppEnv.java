/*
 * String constants shared by the core classes. They name XML elements used in XPath queries, keys
 * of the result maps built by MatrixCore, and page keys passed to CmsCore.
 */
package com.ixvavel.equacidobase.core;

public class AppEnv {

    public static class Consts {

        public static class Type {
            /**
             * Type values are inserted as element names under the configs legend in MatrixCore
             * queries, so they must match the XML tags exactly.
             */
            public static final String ph = "ph";
            public static final String pco2 = "pco2";
            public static final String hco3 = "hco3";
        }

        public static class Matrix {
            /**
             * Keys read from or written into the map returned by MatrixCore.EvalByCode;
             * group_title and group_description come from prefixing group_ to the element name.
             */
            public static final String title ="title";
            public static final String subtitle ="subtitle";
            public static final String group_key ="group_key";
            public static final String group_title ="group_title";
            public static final String group_description ="group_description";
            public static final String compenso_atteso ="compenso_atteso";
            public static final String chart_key ="chart_key";
            public static final String chart_img ="chart_img";
        }

        public static class Cms {
            /**
             * Page keys; cause is the exact literal that CmsCore.getPageByKey switches on.
             */
            public static class Key {
                public static final String info = "info";
                public static final String cause = "cause";
                public static final String risposte_compensatorie = "risposte_compensatorie";
                public static final String nomogramma = "nomogramma";
                public static final String alterazione_compesoatteso = "alterazione_compesoatteso";
            }
        }
    }

}
