/*
 * Holds one pool entry: a host name, its type code and a fallback marker, with setters that fix
 * the type together with the host.
 */
package com.melneza.commonss;

public class MelneZa_PoolListItem {

    public int domainType;//域名 类型 1game 2api 3事件上报api
    public String domain;
    public int isFallback;

    public String MelneZa_getDomain() {
        return domain;
    }
    public int getDomainType() {
        return domainType;
    }

    public void MelneZa_setApiDomain(String apiDomain){
        domain = apiDomain;
        domainType = MelneZaConst.POOL_TYPE_API;
    }

    public void setGameDomain(String gameDomain){
        domain = gameDomain;
        domainType = MelneZaConst.POOL_TYPE_GAME;
    }

    public boolean MelneZa_isGameDomain(){ return domainType == MelneZaConst.POOL_TYPE_GAME; }

    public boolean MelneZa_isApiDomain() { return domainType == MelneZaConst.POOL_TYPE_API; }

    public boolean MelneZa_isTrackEventApiDomain() { return domainType == MelneZaConst.POOL_TYPE_TRACK_EVENT_API; }

    /**
     * Only the value 1 marks a fallback entry; any other value, including the default 0, does not.
     */
    public boolean MelneZa_isFallback() { return isFallback == 1; }
}
