/*
 * Setter of type RSS that adds feed display options, extra links and query parameters to a
 * UrlSetter; copy produces a field-by-field duplicate.
 */
package com.evririo.start.server.recommender.model;

public class RssSetter extends UrlSetter {

	/**
	 * displayDate and reportImpressions are boxed Booleans and stay null until set.
	 */
	private Boolean displayDate;

	private Boolean reportImpressions;

	private String moreInfoUrl;

	private String alternativeUrl;

    private String apkName;

    private String starterName;

	/**
	 * Has no setter; copy assigns it directly.
	 */
	private String queryStringParams;

    public RssSetter() {
		type = SetterType.RSS;
	}

	public Boolean getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(Boolean displayDate) {
		this.displayDate = displayDate;
	}

	public Boolean getReportImpressions() {
		return reportImpressions;
	}

	public void setReportImpressions(Boolean reportImpressions) {
		this.reportImpressions = reportImpressions;
	}

	/**
	 * Extra query parameters for the feed URL, as the server sends them.
	 */
	public String getQueryStringParams() {
		return queryStringParams;
	}

	public String getMoreInfoUrl() {
		return moreInfoUrl;
	}

	public void setMoreInfoUrl(String moreInfoUrl) {
		this.moreInfoUrl = moreInfoUrl;
	}

    public String getAlternativeUrl() {
        return alternativeUrl;
    }

    public void setAlternativeUrl(final String alternativeUrl) {
        this.alternativeUrl = alternativeUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(final String apkName) {
        this.apkName = apkName;
    }

    public String getStarterName() {
        return starterName;
    }

    public void setStarterName(final String starterName) {
        this.starterName = starterName;
    }

    /**
     * Final, so subclasses cannot replace it. It builds a new RssSetter, lets the parent helpers
     * copy the shared fields, then copies each field listed here. A field added to RssSetter must
     * also be copied here, or copies will lack it.
     */
    public final RssSetter copy() {
		RssSetter rssSetter = new RssSetter();
		super.copyAbstractFields(rssSetter);
		super.copyOnOffFields(rssSetter);
		rssSetter.setUrl(this.getUrl());
		rssSetter.setLogoUrl(this.getLogoUrl());
		rssSetter.setReportImpressions(this.getReportImpressions());
		rssSetter.setDisplayDate(this.getDisplayDate());
		rssSetter.setMoreInfoUrl(this.getMoreInfoUrl());
        rssSetter.setAlternativeUrl(this.getAlternativeUrl());
        rssSetter.setApkName(this.getApkName());
        rssSetter.setStarterName(this.getStarterName());
        rssSetter.queryStringParams = this.queryStringParams;
		return rssSetter;
	}

    @Override
    public String toString() {
        // Appends only moreInfoUrl, alternativeUrl and apkName to the parent's text; the other RSS
        // fields are not shown.
        String s = super.toString();
        s += "moreInfoUrl='" + moreInfoUrl + "'";
        s += "alternativeUrl='" + alternativeUrl + "'";
        s += "apkName='" + apkName + "'";
        return s;
    }
}
