/*
 * Holds three strings and a cache key, set either from constructor arguments or parsed from
 * key=value text.
 */
package com.appsflyer.a;

import java.util.Scanner;

public class b {
    private String dk;
    private String dj;
    private String version;
    private String cacheKey;

    public b(String url, String data, String version){
        this.dk = url;
        this.dj = data;
        this.version = version;
    }

    /**
     * Lines beginning url=, version= or data= set that field, trimmed; other lines are ignored, a
     * repeated key keeps its last value, and a missing key leaves its field null.
     */
    public b(char[] configData) {
        Scanner s = new Scanner(new String(configData));
        while(s.hasNextLine()){
            String line = s.nextLine();
            if(line.startsWith("url=")){
                this.dk = line.substring("url=".length()).trim();
            } else if(line.startsWith("version=")){
                this.version = line.substring("version=".length()).trim();
            } else if(line.startsWith("data=")){
                this.dj = line.substring("data=".length()).trim();
            }
        }
        s.close();
    }

    public String getVersion() {
        return version;
    }

    public String aV() {
        return dj;
    }

    public String aW() {
        return dk;
    }

    public void F(String cacheKey){
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
