package com.evririo.lockscreen.plugins.rss.engine.hubbl;

import com.evririo.lockscreen.utils.KeepClass;

import java.util.List;

/**
 * The hubbl endpoint's answer (read by Gson): a result with a success flag and the items.
 */
class Response implements KeepClass {
    private Result Result;

    public Result getResult() {
        return Result;
    }

    static class Result implements KeepClass {
        private String SuccessFlag;
        private List<Item> Data;

        /**
         * Same rule as Item's flags: only "Y" gives true.
         */
        public boolean getSuccessFlag() {
            return "Y".equals(SuccessFlag);
        }

        public List<Item> getData() {
            return Data;
        }

        @Override
        public String toString() {
            return "[SuccessFlag=" + SuccessFlag + ", Data=" + Data + "]";
        }
    }
}
