/*
 * Carries one RSS feed description received from the server and passes it between components as a
 * Parcelable. fromSetter builds one from an RssSetter model. writeToParcel and the Parcel
 * constructor write and read the fields in the same fixed order, packing each nullable Boolean
 * flag into a single byte.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.os.Parcel;
import android.os.Parcelable;

import com.evririo.start.server.recommender.model.RssSetter;

public class RssServerData implements Parcelable {

	public String mName;
	public String mDescription;
	public String mIconUrl;
	public String mUrl;
	public String mTitle;
	public int mPluginId;
	/**
	 * These Boolean flags may be null; the no-argument constructor leaves them null, and the
	 * parcel encoding keeps null distinct from false.
	 */
	public Boolean mIsEnabled;
	public Boolean mIsToggle;
	public Boolean mIsVisible;
	public String mUrlParams;
	
	public Boolean mIsDisplayDate;
	public Boolean mIsReportImpressions;

	
	public String mMoreInfoUrl;
	
	public String mPromotionUrl;
	public String mPromotionPackage;

	public RssServerData() {}
	
	/**
	 * Takes primitive booleans for the enabled, toggle and visible flags, so objects built through
	 * it always have those three set; the display-date and report-impressions flags stay nullable.
	 */
	private RssServerData(String mName, String mDescription, String mIconUrl,
			String mURL, String mTitle,
			int mPluginId, boolean mIsEnabled,
			boolean mIsToggle, boolean mIsVisible, String mUrlParams,Boolean mIsDisplayDate
			,Boolean mIsReportImpressions, String mMoreInfoUrl, String promotionUrl, String promotionPackage) {
		
		this.mName = mName;
		this.mDescription = mDescription;
		this.mIconUrl = mIconUrl;
		this.mUrl = mURL;
		this.mTitle = mTitle;
		this.mPluginId = mPluginId;
		this.mIsEnabled = mIsEnabled;
		this.mIsToggle = mIsToggle;
		this.mIsVisible = mIsVisible;
		this.mUrlParams = mUrlParams;
		this.mIsDisplayDate=mIsDisplayDate;
		this.mIsReportImpressions=mIsReportImpressions;
		this.mMoreInfoUrl=mMoreInfoUrl;
		this.mPromotionUrl=promotionUrl;
		this.mPromotionPackage=promotionPackage;
	}

	/**
	 * Must read the fields in exactly the order writeToParcel wrote them; a field added at
	 * different positions in the two methods shifts every later read onto the wrong bytes.
	 */
	public RssServerData(Parcel feedData) {
        mName         = feedData.readString();
        mDescription  = feedData.readString();
        mIconUrl      = feedData.readString();
        mUrl          = feedData.readString();
        mTitle        = feedData.readString();
        mPluginId     = feedData.readInt();
        mIsEnabled    = byteToBoolean(feedData.readByte());
        mIsToggle     = byteToBoolean(feedData.readByte());
        mIsVisible    = byteToBoolean(feedData.readByte());
        mUrlParams    = feedData.readString();
        mIsDisplayDate = byteToBoolean(feedData.readByte());
        mIsReportImpressions = byteToBoolean(feedData.readByte());
        mMoreInfoUrl = feedData.readString();
        mPromotionUrl = feedData.readString();
        mPromotionPackage = feedData.readString();
    }
	
    /**
     * Three-state encoding: true becomes 1, false becomes 0 and null becomes 2.
     */
    private static byte booleanToByte(final Boolean bool) {
        if (bool == null) {
            return 2;
        } else {
            return (byte)(bool ? 1 : 0);
        }
    }

    /**
     * Inverse of booleanToByte; 2 and any unexpected byte such as 7 decode to null, so a null flag
     * written as 2 comes back as null.
     */
    private static Boolean byteToBoolean(final byte b) {
        Boolean result;

        switch (b) {
            case 0:
                result = false;
                break;

            case 1:
                result = true;
                break;

            case 2:
                result = null;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }


	@Override
    public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeString(mIconUrl);
		dest.writeString(mUrl);
		dest.writeString(mTitle);
		dest.writeInt(mPluginId);
		dest.writeByte(booleanToByte(mIsEnabled));
		dest.writeByte(booleanToByte(mIsToggle));
		dest.writeByte(booleanToByte(mIsVisible));
		dest.writeString(mUrlParams);
		dest.writeByte(booleanToByte(mIsDisplayDate));
		dest.writeByte(booleanToByte(mIsReportImpressions));
		dest.writeString(mMoreInfoUrl);
		dest.writeString(mPromotionUrl);
		dest.writeString(mPromotionPackage);
	}
	   	   
	   /**
	    * Android uses this static field to rebuild objects from a parcel, for example when
	    * getParcelableArrayListExtra reads the feeds list.
	    */
	   public static final Parcelable.Creator<RssServerData> CREATOR = new Parcelable.Creator<RssServerData>() {
		    public RssServerData createFromParcel(Parcel feedData) {
		        return new RssServerData(feedData);
		    }

		    public RssServerData[] newArray(int size) {
		        return new RssServerData[size];
		    }
		};


		public String toString() {
			// Lists every field, and is what appears in the addServerFeeds debug log.
			return String.format("[mName=%s, mDescription=%s, mIconUrl=%s, mURL=%s, mTitle=%s, mPluginId=%s, mIsEnabled=%s, mIsToggle=%s, mIsVisible=%s, mUrlParams=%s, mIsDisplayDate=%s, mIsReportImpressions=%s, mMoreInfoUrl=%s, promotionUrl=%s, promotionPackage=%s]",
					mName,mDescription,mIconUrl,mUrl,mTitle,mPluginId,mIsEnabled,mIsToggle,mIsVisible,mUrlParams,mIsDisplayDate,mIsReportImpressions,mMoreInfoUrl,mPromotionUrl, mPromotionPackage);
		}

		/**
		 * Returns a new {@link RssServerData} object built from specific RssSetter object. 
		 * @param setter the instance from which the data should be read.
		 */
		public static RssServerData fromSetter(RssSetter setter) {
			// A missing plugin id becomes 0, so a null getPluginID() gives mPluginId 0 and 7 gives
			// 7. The logo URL fills mIconUrl, the alternative URL fills mPromotionUrl and the APK
			// name fills mPromotionPackage.
			return new RssServerData(
					setter.getName(), 
					setter.getDescription(),
					setter.getLogoUrl(),
					setter.getUrl(),
					setter.getTitle(), 
					(setter.getPluginID() == null) ? 0 : setter.getPluginID().intValue(),
					setter.isEnable().booleanValue(),
					setter.isToggle().booleanValue(),
					setter.isVisible().booleanValue(),
					setter.getQueryStringParams(),
					setter.getDisplayDate(),
					setter.getReportImpressions(),
					setter.getMoreInfoUrl(),
					setter.getAlternativeUrl(),
					setter.getApkName());
		}

}
