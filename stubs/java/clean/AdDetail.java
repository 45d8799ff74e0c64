package clean;

/** Stand-in for the mediation ad SDK's details of an ad request (type, source, link, id). */
public class AdDetail {
    private final String adType;
    private final String sourceName;
    private final String linkType;
    private final String adsId;

    public AdDetail(String adType, String sourceName, String linkType, String adsId) {
        this.adType = adType;
        this.sourceName = sourceName;
        this.linkType = linkType;
        this.adsId = adsId;
    }

    public String getAdType() {
        return adType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getAdsId() {
        return adsId;
    }
}
