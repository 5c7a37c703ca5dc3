package com.fentario.OBSDK.FetchRecommendations;

/**
 * Holds the parameters for one fetch. There are no setters, so the values are fixed at
 * construction.
 */
public class RecommendationRequest {

    private String mobileSubGroup;
    private String additionalData;

    private String url;
    private String widgetId;
    private int widgetIndex;

    /**
     * Default constructor
     */
    public RecommendationRequest(){
        // Both url and widgetId are null, and the widget index is 0.
        this(null, null);
    }

    /**
     *Request constructor
     * @param url - page url
     * @param widgetId - widget id
     */
    public RecommendationRequest(String url, String widgetId){
        // The widget index defaults to 0, which makes RecommendationsTask clear the shared apv
        // flag.
        this(url, 0, widgetId);
    }

    /**
     * Widget request constructor
     * @param url - page url
     * @param widgetIndex - widget index
     * @param widgetId - widget id
     */
    public RecommendationRequest(String url, int widgetIndex, String widgetId) {
        this(url, widgetIndex, widgetId, null, null);
    }

    /**
     * Full widget request constructor
     * @param url - page url
     * @param widgetIndex - widget index
     * @param widgetId - widget id
     * @param mobileSubGroup - mobile sub group
     * @param additionalData - additional data
     */
    public RecommendationRequest(String url, int widgetIndex, String widgetId, String mobileSubGroup, String additionalData) {
        this.url = url;
        this.widgetIndex = widgetIndex;
        this.widgetId = widgetId;
        this.mobileSubGroup = mobileSubGroup;
        this.additionalData = additionalData;
    }

    /**
     * Returns the request widget Id
     * @return - the request widget Id
     */
    public String getWidgetId() {
        return this.widgetId;
    }

    /**
     * Returns the request widget index
     * @return - the request widget index
     */
    public int getWidgetIndex() {
        return this.widgetIndex;
    }

    /**
     * Returns the request url
     * @return - the request url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Returns the request source
     * @return - the request source
     */
   @Deprecated
    public String getSource() {
        // Returns mobileSubGroup. The URL builder sends this value as the mobileSubGroup fragment
        // parameter.
        return this.mobileSubGroup;
    }

    /**
     * Returns the request mobileSubGroup
     * @return - the request mobileSubGroup
     */
    private String getMobileSubGroupValue() {
        // This is a non-deprecated private accessor, so toString avoids the deprecated public
        // getter.
        return this.mobileSubGroup;
    }

    /**
     * Returns the request additional data
     * @return - the request additional data
     */
    @Deprecated
    public String getAdditionalData() {
        return this.additionalData;
    }

    /**
     * Returns the request additional data
     * @return - the request additional data
     */
    private String getAdditionalDataValue() {
        return this.additionalData;
    }

    /**
     * String representation of recommendation request
     * @return  [widgetId ; widgetIndex ; additionalData; mobileSubGroup]
     */
    @Override
    public String toString(){

        // Null fields print as "null". For example, a request for widget "W" at index 0 with no
        // extras gives "WidgetId:W;WidgetIndex:0;AdditionalData:null;MobileSubGroup:null".
        return "WidgetId:" + this.getWidgetId()
        + ";WidgetIndex:" + this.getWidgetIndex()
        + ";AdditionalData:" + this.getAdditionalDataValue()
        + ";MobileSubGroup:" + this.getMobileSubGroupValue();
    }
}
