/*
 * Finds a reachable game address by probing domain pools over HTTPS in a fixed chain, and reports
 * it through a callback. MelneZa_CheckApi starts the chain by probing API domains until one
 * replies with code 200, whose body is cached as the pool; if none does, fallback API domains are
 * tried instead. Control then reaches MelneZa_AfterCheckApi. It sends a startup event once, when
 * an event app id and key are set. Otherwise it probes the last game address and then the cached
 * game pool, looking for a /check reply of exactly "1". Each step runs inside the previous
 * request's callback, and indices and retry counts travel as arguments. The class holds only the
 * callback and the event credentials; lasting values live in MelneZa_Pool.
 */
package com.melneza.commonss;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MelneZa_PoolHandler {

    //检测完成回调
    public interface MelneZa_CheckPoolCallback{
        /**
         * Receives the game address when it comes from a probe, from the pool, from the last saved
         * address or from the fallback meta value.
         */
        void OnFinish(String url);
        /**
         * Called instead of OnFinish only when the startup event report fails; the address is the
         * configured game URL meta value.
         */
        void OnAFinish(String aUrl);
    }

    /**
     * May be null; MelneZa_OnCheckGameUrlFinished then notifies nobody.
     */
    private MelneZa_CheckPoolCallback _MelneZa_callback;

    /**
     * Stays 0 with the one-argument constructor, which makes MelneZa_AfterCheckApi skip event
     * reporting and go straight to game probing.
     */
    private int _MelneZa_eventAppId = 0;
    private String _MelneZa_eventAppKey = "";

    /**
     * Without event credentials the chain never sends the startup event.
     */
    public MelneZa_PoolHandler(MelneZa_CheckPoolCallback callback)
    {
        _MelneZa_callback = callback;
    }

    public MelneZa_PoolHandler(int appId,String appKey, MelneZa_CheckPoolCallback callback){
        _MelneZa_callback = callback;

        _MelneZa_eventAppId = appId;
        _MelneZa_eventAppKey = appKey;
    }

    public void MelneZa_CheckApi(){
        String TAG = "CheckApi";
        Log.i("MELNEZA_APP_DATA", TAG + " Start!!");

        //读取Api池
        List<MelneZa_PoolListItem> apiPool = new ArrayList<>(MelneZa_Pool.MelneZa_GetApiDomain());

        //随机打乱
        Collections.shuffle(apiPool,new Random());

        //是否包含上一次成功地址
        String lastUrl = MelneZa_Pool.MelneZa_GetLastApiUrl();
        // The last successful domain is inserted at index 0 after the shuffle, so it is always
        // tried first. The pool was copied into a new list, so this insert leaves the pool's own
        // list unchanged. If the same domain is also in the pool, it is probed twice.
        if(!lastUrl.isEmpty())
        {
            //新建一个item,放到首位
            MelneZa_PoolListItem lastItem = new MelneZa_PoolListItem();
            lastItem.MelneZa_setApiDomain(lastUrl);
            apiPool.add(0,lastItem);
        }

        //轮询Api池
        MelneZa_CheckOneApi(apiPool,0,0);
    }

    /**
     * Probes apiPool[index] and moves on by calling itself from the request callback. An HTTP
     * error skips to the next domain, and an IOException retries the same domain. A parsed reply
     * whose code is not 200 abandons the remaining primary domains for the fallback pool. For
     * example, if the first domain times out three times, the calls run (0,0), (0,1), (0,2),
     * (1,0).
     */
    public void MelneZa_CheckOneApi(List<MelneZa_PoolListItem> apiPool,int index,int retry){
        String TAG = "CheckOneApi";
        int apiPoolSize = apiPool.size();
        Log.i("MELNEZA_APP_DATA",
                String.format(TAG + " Start!! "
                        +" apiPoolSize=%d, index=%d, retry=%d",
                        apiPoolSize,index,retry));

        //如果所有api池全部测试完成 就跳转到fallbackApi
        if(apiPoolSize <= index)
        {
            // Reached when every domain has been tried, or at once when the pool is empty.
            MelneZa_CheckFallbackApi();
            return;
        }

        MelneZa_PoolListItem item = apiPool.get(index);
        String domain = item.MelneZa_getDomain();
        //API中的域名直接https拼接即可
        String url = "https://" + domain + "/v1/site/domains?rand=" +  System.currentTimeMillis();

        // The rand timestamp gives each probe a distinct URL, including repeats of the same
        // domain.
        MelneZa_HttpUtils  httpHandler = new MelneZa_HttpUtils();
        httpHandler.MelneZa_sendGetRequest(url, new MelneZa_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnSuccess!! "
                                +" apiPoolSize=%d, index=%d, retry=%d, url=%s, responseText=%s",
                                apiPoolSize,index,retry,url,responseText));

                // If the body cannot be parsed, MelneZa_HttpUtils catches the exception and calls
                // OnError, so the next domain is tried.
                MelneZa_PoolResponse res = MelneZa_PoolResponse.parseFromJson(responseText);
                //请求成功 后续继续执行
                if(res.isSuc())
                {
                    //保存Cache池 保存上一次成功地址
                    MelneZa_Pool.MelneZa_SaveCachePool(responseText);
                    // The bare domain is saved, not the full URL, because MelneZa_CheckApi rebuilds
                    // the URL from it.
                    MelneZa_Pool.MelneZa_SaveLastApiUrl(domain);
                    // Only this path records a last API domain; a success in the fallback pool
                    // never does.
                    MelneZa_AfterCheckApi();
                }
                else//返回码异常，走fallbackapi
                {
                    // A reply with a code other than 200 does not try the next primary domain.
                    MelneZa_CheckFallbackApi();
                }
            }

            @Override
            public void OnError(int errorCode, String exception) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnError!! "
                                +" apiPoolSize=%d, index=%d, retry=%d, url=%s, statusCode=%d, errMsg=%s",
                                apiPoolSize,index,retry,url,errorCode,exception));

                // The retry count resets because it only counts IOException attempts on one
                // domain.
                MelneZa_CheckOneApi(apiPool,index + 1,0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnFailure!! "
                                +" apiPoolSize=%d, index=%d, retry=%d, url=%s, errMsg=%s",
                                apiPoolSize,index,retry,url,e.getMessage()));

                //重试2次
                int limit = 2;
                // retry counts repeats, so each domain gets three attempts (retry 0, 1 and 2), and
                // a failure at retry 2 advances the index.
                if(retry >= limit)
                {
                    MelneZa_CheckOneApi(apiPool,index + 1,0);
                }
                else
                {
                    MelneZa_CheckOneApi(apiPool,index ,retry + 1);
                }
            }
        });
    }

    /**
     * Chooses between the startup event and game probing. The event is sent only when the app id
     * is above 0, the key is non-empty and MelneZa_Pool has no saved event flag. Once a report
     * succeeds, later runs go straight to game probing.
     */
    private void MelneZa_AfterCheckApi(){
        String TAG = "AfterCheckApi";

        //初始化信息存在 且事件id、事件key不为空
        if(_MelneZa_eventAppId > 0 && _MelneZa_eventAppKey != null && !_MelneZa_eventAppKey.isEmpty())
        {
            if(!MelneZa_Pool.MelneZa_CheckTrackEventFlag())
            {
                Log.i("MELNEZA_APP_DATA",TAG + "  go to CheckTrackEvent!!!");

                //去上报事件
                MelneZa_CheckTrackEvent();
                return;
            }
        }

        Log.i("MELNEZA_APP_DATA",TAG + "  go to CheckGameUrl!!!");

        //正常流程
        MelneZa_CheckGameUrl();
    }


    /**
     * Unlike the primary path, the list from MelneZa_Pool is shuffled in place rather than copied,
     * and no last domain is put in front.
     */
    public void MelneZa_CheckFallbackApi(){
        String TAG = "CheckFallbackApi";
        Log.i("MELNEZA_APP_DATA",TAG + "  start!!!");

        //读取FallbackApi池
        List<MelneZa_PoolListItem> fallbackApiPool = MelneZa_Pool.MelneZa_GetFallbackApiDomain();

        //随机打乱
        Collections.shuffle(fallbackApiPool,new Random());

        //轮询FallbackApi池
        MelneZa_CheckOneFallbackApi(fallbackApiPool,0,0);
    }


    /**
     * Uses the same probing and retry scheme as MelneZa_CheckOneApi, except that every parsed
     * reply ends in MelneZa_AfterCheckApi. A 200 reply caches the body, any other code still
     * continues, and an exhausted pool continues too, so failing fallback domains never stop the
     * chain.
     */
    public void MelneZa_CheckOneFallbackApi(List<MelneZa_PoolListItem> fallbackApiPool,int index,int retry){
        String TAG = "CheckOneFallbackApi";
        int apiPoolSize = fallbackApiPool.size();
        Log.i("MELNEZA_APP_DATA",
                String.format(TAG + " Start!!  fallbackApiPool=%d, index=%d, retry=%d",
                        apiPoolSize,index,retry));

        //如果所有fallbackApi池全部测试完成 就需要进入到Game的测试了
        if(apiPoolSize <= index)
        {
            MelneZa_AfterCheckApi();
            return;
        }

        MelneZa_PoolListItem item = fallbackApiPool.get(index);
        String domain = item.MelneZa_getDomain();
        //API中的域名直接https拼接即可
        String url = "https://" + domain + "/v1/site/domains?rand=" + System.currentTimeMillis();

        MelneZa_HttpUtils  httpHandler = new MelneZa_HttpUtils();
        httpHandler.MelneZa_sendGetRequest(url, new MelneZa_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnSuccess!!  fallbackApiPool=%d, index=%d, retry=%d, url=%s, responseText=%s",
                                apiPoolSize,index,retry,url,responseText));

                MelneZa_PoolResponse res = MelneZa_PoolResponse.parseFromJson(responseText);
                //请求成功 后续继续执行
                if (res.isSuc()) {
                    //保存Cache池
                    MelneZa_Pool.MelneZa_SaveCachePool(responseText);
                    MelneZa_AfterCheckApi();
                } else//请求失败 继续测试
                {
                    MelneZa_AfterCheckApi();
                }
            }

            @Override
            public void OnError(int errorCode, String exception) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnError!!  apiPoolSize=%d, index=%d, retry=%d, url=%s, statusCode=%d, errMsg=%s",
                                apiPoolSize,index,retry,url,errorCode,exception));

                MelneZa_CheckOneFallbackApi(fallbackApiPool, index + 1, 0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnFailure!!  apiPoolSize=%d, index=%d, retry=%d, url=%s, errMsg=%s",
                                apiPoolSize,index,retry,url,e.getMessage()));

                //重试2次
                int limit = 2;
                if (retry >= limit) {
                    MelneZa_CheckOneFallbackApi(fallbackApiPool, index + 1, 0);
                } else {
                    MelneZa_CheckOneFallbackApi(fallbackApiPool,index,retry + 1);
                }
            }
        });
    }

    //探测游戏地址 先尝试最后一次有效的访问地址
    public void MelneZa_CheckGameUrl(){
        String TAG = "CheckGameUrl";
        Log.i("MELNEZA_APP_DATA",TAG + "  start!!!");

        MelneZa_CheckLastGameUrl(0);
    }

    private String MelneZa_FormatCheckGameUrl(String url){
        return "https://"+ url +"/check?rand="+ System.currentTimeMillis();
    }


    /**
     * Probes the saved game address. Only an IOException is retried, up to two repeats; an HTTP
     * error or a body other than "1" goes straight to the game pool. A success saves the address
     * again and finishes through OnFinish.
     */
    public void MelneZa_CheckLastGameUrl(int retry){
        //上一次成功的游戏地址
        String lastGameUrl = MelneZa_Pool.MelneZa_GetLastGameUrl();

        String TAG = "CheckLastGameUrl";
        Log.i("MELNEZA_APP_DATA",TAG + "  start!!!  lastGameUrl=" + lastGameUrl);

        //如果没有缓存游戏地址，就使用缓存池检测
        if(lastGameUrl.isEmpty())
        {
            MelneZa_CheckCacheGameUrl();
            return;
        }

        //游戏地址需要拼接https
        String url = MelneZa_FormatCheckGameUrl(lastGameUrl);

        MelneZa_HttpUtils  httpHandler = new MelneZa_HttpUtils();
        httpHandler.MelneZa_sendGetRequest(url, new MelneZa_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                //check接口请求成功  比较值是否是 "1"
                String value = "1";
                // The comparison is exact, so a body with surrounding spaces or a trailing newline
                // counts as a failed check.
                if(responseText.equals(value))
                {
                    Log.i("MELNEZA_APP_DATA",
                            String.format(TAG + " OnSuccess!!  " +
                                            " retry=%d, url=%s, responseText=%s",
                                    retry, url, responseText));

                    MelneZa_OnCheckGameUrlFinished(lastGameUrl,true,false);
                }
                //check检测 返回不为期望值 测试缓存池
                else
                {
                    Log.i("MELNEZA_APP_DATA",
                            String.format( TAG + " Check Value not Equal!!  " +
                                            " retry=%d, url=%s, responseText=%s",
                                    retry, url, responseText));

                    MelneZa_CheckCacheGameUrl();
                }
            }

            @Override
            public void OnError(int errorCode, String exception) {
                Log.i("MELNEZA_APP_DATA",
                        String.format( TAG + " OnError!!  " +
                                        " retry=%d, url=%s, statusCode=%d, errMsg=%s",
                                retry, url, errorCode,  exception));

                MelneZa_CheckCacheGameUrl();
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnFailure!!  " +
                                        " retry=%d, url=%s,  errMsg=%s",
                                retry, url,  e.getMessage()));

                //重试2次
                int limit = 2;
                if(retry >= limit)
                {
                    //最后一次尝试Cache的游戏地址
                    MelneZa_CheckCacheGameUrl();
                }
                else
                {
                    MelneZa_CheckLastGameUrl(retry + 1);
                }
            }
        });
    }

    //探测游戏缓存池
    public void MelneZa_CheckCacheGameUrl(){
        // Shuffles the game pool in place, so both the probe order and the first entry that
        // MelneZa_OnCheckGameUrlAllFailed may use change from run to run.
        List<MelneZa_PoolListItem> gamePool = MelneZa_Pool.MelneZa_GetGameDomain();

        //随机打乱 游戏排序
        Collections.shuffle(gamePool,new Random());

        String TAG = "CheckCacheGameUrl";
        Log.i("MELNEZA_APP_DATA",TAG + "  start!!!");

        MelneZa_CheckOneCacheGameUrl(gamePool,0,0);
    }

    //从缓存池探测单个游戏地址
    public void MelneZa_CheckOneCacheGameUrl(List<MelneZa_PoolListItem> gamePool,int gamePoolIndex,int retry){
        // Walks the game pool one index per callback. A body other than "1" and an HTTP error both
        // advance the index, while an IOException repeats the index up to two more times. The
        // first host that answers "1" is saved and reported.
        String TAG = "CheckOneCacheGameUrl";

        int pSize = gamePool.size();
        //如果缓存池 已经全部check完毕 就走全部失败的处理
        if(pSize <= gamePoolIndex)
        {
            // Also reached at once when the pool is empty.
            MelneZa_OnCheckGameUrlAllFailed(gamePool);
            return;
        }

        MelneZa_PoolListItem item = gamePool.get(gamePoolIndex);
        String gameUrl = item.MelneZa_getDomain();

        //游戏地址需要拼接https
        String url = MelneZa_FormatCheckGameUrl(gameUrl);

        MelneZa_HttpUtils  httpHandler = new MelneZa_HttpUtils();
        httpHandler.MelneZa_sendGetRequest(url, new MelneZa_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                //check接口请求成功  比较值是否是 "1"
                String value = "1";
                if(responseText.equals(value))
                {
                    Log.i("MELNEZA_APP_DATA",
                            String.format( TAG + " OnSuccess!!" +
                                            " size=%d, index=%d, retry=%d, url=%s,  responseText=%s",
                                    pSize, gamePoolIndex, retry, url, responseText));

                    // needSave is true, so the winning host becomes the first address probed on
                    // the next run.
                    MelneZa_OnCheckGameUrlFinished(gameUrl,true,false);
                }
                //check检测 返回不为期望值 继续循环缓存池
                else
                {
                    Log.i("MELNEZA_APP_DATA",
                            String.format( TAG + " Check Value not Equal!!  " +
                                            " retry=%d, url=%s, responseText=%s",
                                    retry, url, responseText));

                    //index+1 测试下一个
                    MelneZa_CheckOneCacheGameUrl(gamePool, gamePoolIndex + 1, 0);
                }
            }

            @Override
            public void OnError(int errorCode, String exception) {
                Log.i("MELNEZA_APP_DATA",
                        String.format( TAG + " OnError!!" +
                                        " size=%d, index=%d, retry=%d, url=%s,  statusCode=%d, msg=%s",
                                pSize, gamePoolIndex, retry, url, errorCode,  exception));

                //index+1 测试下一个
                MelneZa_CheckOneCacheGameUrl(gamePool, gamePoolIndex + 1, 0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("MELNEZA_APP_DATA",
                        String.format( TAG + " OnFailure!!" +
                                        " size=%d, index=%d, retry=%d, url=%s, errMsg=%s",
                                pSize, gamePoolIndex, retry, url, e.getMessage()));

                //重试2次
                int limit = 2;
                if(retry >= limit)
                {
                    //index+1 测试下一个
                    MelneZa_CheckOneCacheGameUrl(gamePool,gamePoolIndex + 1,0);
                }
                else
                {
                    MelneZa_CheckOneCacheGameUrl(gamePool,gamePoolIndex,retry + 1);
                }
            }
        });
    }

    //缓存池都检测失败的处理逻辑
    public void MelneZa_OnCheckGameUrlAllFailed(List<MelneZa_PoolListItem> poolList){
        // Picks an address without probing, in this order: the fallback URL meta value (not
        // saved), then the last saved game address even though it just failed, then the first
        // entry of the shuffled pool. If all of these are empty, OnFinish receives an empty string
        // and nothing is saved.
        String TAG = "OnCheckGameUrlAllFailed";

        Log.i("MELNEZA_APP_DATA",TAG + "  start!!!");

        //使用android原生的fallback
        String fallbackUrl = MelneZaContext.GetMetaData(MelneZaConst.K_META_FALLBACK_URL);
        if(!fallbackUrl.isEmpty())
        {
            //不缓存 return
            MelneZa_OnCheckGameUrlFinished(fallbackUrl,false,false);
            return;
        }

        //尝试看看上一次的缓存有没有
        String url = MelneZa_Pool.MelneZa_GetLastGameUrl();
        //上一次缓存也没有的话 使用缓存池内指定的
        if(url.isEmpty() && !poolList.isEmpty())
        {
            // poolList was shuffled by MelneZa_CheckCacheGameUrl, so this is a random pool member
            // rather than a fixed one.
            url = poolList.get(0).MelneZa_getDomain();
        }

        //结果缓存 return
        MelneZa_OnCheckGameUrlFinished(url,true,false);
    }

    /**
     * Every route through the game lookup ends here. needSave stores the address as the last game
     * URL only when the address is non-empty, and isAFinish selects OnAFinish over OnFinish.
     */
    public void MelneZa_OnCheckGameUrlFinished(String url,boolean needSave,boolean isAFinish){
        //需要本地缓存
        if (!url.isEmpty() && needSave) {
            MelneZa_Pool.MelneZa_SaveLastGameUrl(url);
        }
        String TAG = "OnCheckGameUrlFinished";

        Log.i("MELNEZA_APP_DATA",TAG + "  start!!!  final game url = " + url);

        if(_MelneZa_callback != null){
            if(isAFinish)
            {
                _MelneZa_callback.OnAFinish(url);
            }
            else
            {
                _MelneZa_callback.OnFinish(url);
            }
        }
    }

    public void MelneZa_CheckTrackEvent(){
        // Builds the startup event body once and reuses it for every domain and retry. Version,
        // language and time zone are encrypted with the event app key and sent as eventValue.
        String TAG = "CheckTrackEvent";
        Log.i("MELNEZA_APP_DATA", TAG + " Start!!");

        List<MelneZa_PoolListItem> trackPool = MelneZa_Pool.MelneZa_GetTrackEventApiDomain();

        //随机打乱
        Collections.shuffle(trackPool,new Random());

        JSONObject vjson = new JSONObject();
        vjson.put("ver", MelneZa_Utils.MelneZa_GetVersionName(MelneZaContext.MelneZa_AppContext));
        vjson.put("lang", MelneZa_Utils.MelneZa_GetCurLanguage(MelneZaContext.MelneZa_AppContext));
        vjson.put("timezone", MelneZa_Utils.MelneZa_GetTimeZone());
        String value = MelneZa_EncryptUtil.MelneZa_encrypt(vjson.toJSONString(),_MelneZa_eventAppKey);

        JSONObject json = new JSONObject();
        json.put("eventName", "startup");
        json.put("appId",_MelneZa_eventAppId);
        // The timestamp is milliseconds divided by 100, that is tenths of a second, sent as a
        // string; 1234567 ms becomes "12345".
        json.put("timestamp",String.format("%s",System.currentTimeMillis() / 100));
        json.put("eventValue",value);

        MelneZa_CheckOneTrackEvent(trackPool,json.toJSONString(),0,0);
    }

    private String MelneZa_FormatEventUrl(String domain){
        return String.format("https://%s/v1/auth/client/event?rand=%s",domain,System.currentTimeMillis());
    }

    /**
     * POSTs the event to trackPool[index]. As with the other probes, HTTP errors move to the next
     * domain and an IOException repeats up to two more times. Any reply that reaches OnSuccess
     * ends the loop, whether or not it counts as a success, so later domains are tried only after
     * errors or exhausted retries.
     */
    private void MelneZa_CheckOneTrackEvent(List<MelneZa_PoolListItem> trackPool,
                                 String jsonBody,
                                 int index,
                                 int retry)
    {
        String TAG = "CheckOneTrackEvent";

        int pSize = trackPool.size();
        // An empty or exhausted pool counts as a failed report.
        if(pSize <= index){
            //事件上报失败
            MelneZa_OnEventTrackFinish(false);
            return;
        }

        MelneZa_PoolListItem item = trackPool.get(index);
        String domain = item.MelneZa_getDomain();
        //API中的域名直接https拼接即可，上报事件需要 https
        String url = MelneZa_FormatEventUrl(domain);

        MelneZa_HttpUtils  httpHandler = new MelneZa_HttpUtils();
        httpHandler.MelneZa_sendPostRequest(url,jsonBody, new MelneZa_HttpUtils.HttpCallback() {
            @Override
            public void OnSuccess(String responseText) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnSuccess!!" +
                                        " size=%d, index=%d, retry=%d, url=%s, jsonBody=%s,  responseText=%s",
                                pSize, index, retry, url, jsonBody, responseText));
                // Success needs code 200, a data object and a non-empty data.detail; anything else
                // ends as a failed report.
                boolean isSuc = false;

                // A non-JSON body makes parseObject throw or return null; MelneZa_HttpUtils catches
                // the exception and calls OnError, so the next domain is tried.
                JSONObject resJson = JSONObject.parseObject(responseText);
                //业务逻辑成功
                if(resJson.containsKey("code") && resJson.getIntValue("code") == 200
                        && resJson.containsKey("data"))
                {
                    String fDetail = "";
                    JSONObject dJson = resJson.getJSONObject("data");
                    if(dJson != null && dJson.containsKey("detail"))
                    {
                        fDetail = dJson.getString("detail");
                    }

                    //检测上报事件是否正确成功
                    if(!fDetail.isEmpty())
                    {
                        // Success is decided on a non-empty detail alone; the decrypted text below
                        // is only logged and does not change the outcome.
                        isSuc = true;

                        //检测返回数据格式
                        String decDetail = MelneZa_EncryptUtil.MelneZa_decrypt(fDetail,_MelneZa_eventAppKey);
                        Log.i("MELNEZA_APP_DATA",
                                String.format( TAG + " OnSuccess  detailJson = %s",
                                        decDetail));
                    }
                }

                MelneZa_OnEventTrackFinish(isSuc);
            }

            @Override
            public void OnError(int errorCode, String exception) {
                Log.i("MELNEZA_APP_DATA",
                        String.format(TAG + " OnError!!" +
                                        " size=%d, index=%d, retry=%d, url=%s,  statusCode=%d, msg=%s",
                                pSize, index, retry, url, errorCode,  exception));

                //index + 1 轮询
                MelneZa_CheckOneTrackEvent(trackPool,jsonBody,index + 1,0);
            }

            @Override
            public void OnFailure(IOException e) {
                Log.i("MELNEZA_APP_DATA",
                        String.format( TAG + " OnFailure!!" +
                                        " size=%d, index=%d, retry=%d, url=%s, errMsg=%s",
                                pSize, index, retry, url, e.getMessage()));

                //重试2次
                int limit = 2;
                if(retry >= limit)
                {
                    //index+1 测试下一个
                    MelneZa_CheckOneTrackEvent(trackPool,jsonBody,index + 1,0);
                }
                else
                {
                    MelneZa_CheckOneTrackEvent(trackPool,jsonBody,index,retry + 1);
                }
            }
        });
    }

    /**
     * On success the event flag is saved before game probing, so MelneZa_AfterCheckApi skips the
     * event on later runs. On failure game probing is skipped entirely: the configured game URL
     * meta value goes to OnAFinish unsaved, and the flag stays unset so the event is tried again
     * next time.
     */
    private void MelneZa_OnEventTrackFinish(boolean isSuc){
        if(isSuc)
        {
            MelneZa_Pool.MelneZa_SaveTrackEventFlag();
            //事件上报成功 需要执行正常的跳转逻辑
            MelneZa_CheckGameUrl();
        }
        else
        {
            //事件上报失败 使用配置的游戏地址，不缓存
            String gameUrl = MelneZaContext.GetMetaData(MelneZaConst.K_META_GAME_URL);

            MelneZa_OnCheckGameUrlFinished(gameUrl,false,true);
        }
    }
}
