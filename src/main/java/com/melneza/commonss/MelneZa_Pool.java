/*
 * Chooses which API, fallback API, game and track-event domain lists the app uses, and keeps small
 * pieces of state in preferences. MelneZa_InitConfigFromXML splits the items from
 * MelneZa_XmlPoolHelper into static config lists. The domain getters prefer a pool cached in
 * preferences as JSON and drop back to those config lists when the cache is missing, unsuccessful,
 * empty or has no item of the wanted kind. MelneZa_InitConfigFromXML should run before the
 * getters, or the config fallbacks are empty, and MelneZaContext.MelneZa_AppContext must be set
 * before any preference access.
 */
package com.melneza.commonss;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MelneZa_Pool {
  /**
   * Preference keys for the last game URL, last API URL and the cached pool JSON.
   */
  private final static String K_LAST_GAME = "__MELNEZA_LAST_GAME";
  private final static String K_LAST_API = "__MELNEZA_LAST_API";
  private final static String K_CACHE_POOL = "__MELNEZA_CACHE_POOL";

  private final static String K_TRACK_EVENT_FLAG = "__MELNEZA_TRACK_EVENT_FLAG";

  /**
   * Start empty and are replaced wholesale by MelneZa_InitConfigFromXML, never mutated in place.
   */
  private static List<MelneZa_PoolListItem> _MelneZa_configApiList = new ArrayList<>();
  private static List<MelneZa_PoolListItem> _MelneZa_configGameList = new ArrayList<>();
  private static List<MelneZa_PoolListItem> _MelneZa_configFallbackApiList = new ArrayList<>();
  private static List<MelneZa_PoolListItem> _MelneZa_configTrackEventApiList = new ArrayList<>();

  public static void MelneZa_InitConfigFromXML() {
    List<MelneZa_PoolListItem> items = MelneZa_XmlPoolHelper.MelneZa_getXmlList();
    // A null item list leaves every config list as it was before the call.
    if(items != null) {
      // Fallback-flagged API items go only to the fallback list and the rest to the main API list;
      // fallback-flagged game and track-event items land in no list.
      _MelneZa_configApiList = items.stream().filter(MelneZa_PoolListItem::MelneZa_isApiDomain).filter(
              (i) -> {
                return !i.MelneZa_isFallback();
              }).collect(Collectors.toList());
      _MelneZa_configFallbackApiList = items.stream().filter(MelneZa_PoolListItem::MelneZa_isApiDomain).filter(
              (i) -> {
                return i.MelneZa_isFallback();
              }).collect(Collectors.toList());
      _MelneZa_configGameList = items.stream().filter(MelneZa_PoolListItem::MelneZa_isGameDomain).filter(
              (i) -> {
                return !i.MelneZa_isFallback();
              }).collect(Collectors.toList());

      _MelneZa_configTrackEventApiList = items.stream().filter(MelneZa_PoolListItem::MelneZa_isTrackEventApiDomain).filter(
              (i) -> !i.MelneZa_isFallback()
      ).collect(Collectors.toList());
    }

    // The logged counts leave out the track-event list.
    Log.d("MELNEZA_APP_DATA", String.format("InitConfigFromXML, apiPool=%d, gamePool=%d, apiFallbackPool=%d", _MelneZa_configApiList.size(), _MelneZa_configGameList.size(), _MelneZa_configFallbackApiList.size()));
  }

  private static List<MelneZa_PoolListItem> MelneZa_GetConfigApiList() {
    return _MelneZa_configApiList;
  }

  private static List<MelneZa_PoolListItem> MelneZa_GetConfigFallbackApiList() {
    return _MelneZa_configFallbackApiList;
  }

  private static List<MelneZa_PoolListItem> MelneZa_GetConfigGameList() {
    return _MelneZa_configGameList;
  }

  private static List<MelneZa_PoolListItem> MelneZa_GetConfigTrackEventApiList() {
    // An empty track-event config list falls back to the non-fallback API list.
    if(_MelneZa_configTrackEventApiList.size() > 0)
      return _MelneZa_configTrackEventApiList;
    else
      return MelneZa_GetConfigApiList();
  }

  public static String MelneZa_GetLastGameUrl() {
    String s = MelneZa_Utils.MelneZa_GetPrefs(MelneZaContext.MelneZa_AppContext, K_LAST_GAME);
    // A missing value reads as an empty string, never null.
    return s == null ? "" : s;
  }

  public static void MelneZa_SaveLastGameUrl(String url) {
    MelneZa_Utils.MelneZa_SavePrefs(MelneZaContext.MelneZa_AppContext, K_LAST_GAME, url);
  }

  public static String MelneZa_GetLastApiUrl() {
    String s = MelneZa_Utils.MelneZa_GetPrefs(MelneZaContext.MelneZa_AppContext, K_LAST_API);
    return s == null ? "" : s;
  }

  public static void MelneZa_SaveLastApiUrl(String url) {
    MelneZa_Utils.MelneZa_SavePrefs(MelneZaContext.MelneZa_AppContext, K_LAST_API, url);
  }

  /**
   * The flag is stored as "1", and the check below is true only for exactly "1".
   */
  public static void MelneZa_SaveTrackEventFlag(){MelneZa_Utils.MelneZa_SavePrefs(MelneZaContext.MelneZa_AppContext, K_TRACK_EVENT_FLAG, "1");}

  public static boolean MelneZa_CheckTrackEventFlag(){
    return "1".equals(MelneZa_Utils.MelneZa_GetPrefs(MelneZaContext.MelneZa_AppContext, K_TRACK_EVENT_FLAG));
  }

  public static MelneZa_PoolResponse MelneZa_GetCachePool() {
    String s = MelneZa_Utils.MelneZa_GetPrefs(MelneZaContext.MelneZa_AppContext, K_CACHE_POOL);
    // The JSON is parsed again on every call; it is returned only when the response reports
    // success and has data, otherwise null.
    if (s != null && !s.isEmpty()) {
      MelneZa_PoolResponse poolResp = MelneZa_PoolResponse.parseFromJson(s);
      if (poolResp.isSuc() && poolResp.hasData()) {
        return poolResp;
      }
    }
    return null;
  }

  public static void MelneZa_SaveCachePool(String _json4Save) {
    MelneZa_Utils.MelneZa_SavePrefs(MelneZaContext.MelneZa_AppContext, K_CACHE_POOL, _json4Save);
  }

  public static List<MelneZa_PoolListItem> MelneZa_GetApiDomain() {
    MelneZa_PoolResponse cache = MelneZa_GetCachePool();
    // Cached API domains win; a missing cache or an empty API list uses the config API list.
    List<MelneZa_PoolListItem> apiList = cache != null ? cache.getData().MelneZa_GetApiDomainList() : null;
    return (apiList == null || apiList.isEmpty()) ? MelneZa_GetConfigApiList() : apiList;
  }

  public static List<MelneZa_PoolListItem> MelneZa_GetTrackEventApiDomain() {
    MelneZa_PoolResponse cache = MelneZa_GetCachePool();
    List<MelneZa_PoolListItem> apiList = cache != null ? cache.getData().MelneZa_GetTrackEventApiList() : null;
    // Three levels: cached track-event domains, then the config track-event list, then the config
    // API list.
    return (apiList == null || apiList.isEmpty()) ? MelneZa_GetConfigTrackEventApiList() : apiList;
  }

  public static List<MelneZa_PoolListItem> MelneZa_GetFallbackApiDomain() {
    // Fallback API domains always come from config, never from the cache.
    return MelneZa_GetConfigFallbackApiList();
  }

  public static List<MelneZa_PoolListItem> MelneZa_GetGameDomain() {
    MelneZa_PoolResponse cache = MelneZa_GetCachePool();
    List<MelneZa_PoolListItem> gamePoolList = cache != null ? cache.getData().MelneZa_GetGameDomainList() : null;
    // Cached game domains win; otherwise the config game list is used.
    return (gamePoolList == null || gamePoolList.isEmpty()) ? MelneZa_GetConfigGameList() : gamePoolList;
  }
}
