/*
 * Sends diagnostic log records to an HTTP log-collection endpoint as a JSON body, and initialises
 * an optional logging SDK by reflection when that class is on the classpath. initialize runs its
 * body once under the shared lock: it picks the collector host and HTTP endpoint, builds the app
 * id from game id, game number and launch zone, and fills sendDataMap with the fields that stay
 * fixed. reportNeloLog calls initialize first, then under the same lock overwrites the per-report
 * fields in that map, copies it and posts the copy on a pool thread through sendHTTPPost. All
 * state is static, and getInstance stores the application context that initialize reads.
 */
package com.ixrorio.hsp.nelo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.NetworkUtil;
import com.ixrorio.hsp.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NELO2 Service<br/>
 * Nelo 서버로 로그 정보를 전송하는 Service
 *
 */
public class NeloService {
	private static final String TAG = "NeloService";
	/**
	 * NELO2 설정<br/>
	 * HSPConfiguration에 NELO2설정에 대한 주소값을 가져오기.
	 */
	private static final String NELO_SERVER_CONFIGURATION_KEY = "HSP_NELO_SERVER_ADDRESS";

	/** Nelo Server URL 주소*/
	private static final String DEFAULT_NELO_SERVER = "log-collector.example:10006";
	/** Nelo Server URL 주소*/
	private static final String JP_LINEGAME_NELO_SERVER = "log-collector-jp.example:10006";

	/** Nelo HTTP Server URL 주소*/
	private static final String DEFAULT_NELO_HTTP_SERVER = "https://log-collector.example/_store";
	/** Nelo HTTP Server URL 주소*/
	private static final String JP_LINEGAME_NELO_HTTP_SERVER = "https://log-collector-jp.example/_store";

	/**
	 * Keys of the custom fields added to each report.
	 */
	private static final String STABILITY_CODE_KEY = "StabilityCode";
	private static final String HSPVersion_KEY = "HSPVersion";
	private static final String UUID_KEY = "UUID";
	private static final String TRANSACTION_ID = "TransactionId";
	private static final String DETAIL_MESSAGE = "DetailMessage";

	/**
	 * NELO2 Object Nelo2 서비스의 초기화 여부으로 initialize 될때 세팅 (initialize 될떄)
	 */
	private static boolean initialized = false;

	private static NeloService sInstance;
	private static Context mContext;

	/**
	 * NELO Server URL. initialize() 함수가 처음 호출 되었을때 설정 값에서 가져와서 설정 된다.
	 */
	private static String neloServer = DEFAULT_NELO_SERVER;

	/**
	 * NELO HTTP Server URL. initialize() 함수가 처음 호출 되었을때 서비스 도메인에 따라 설정 된다.
	 */
	private static String neloHttpServer = DEFAULT_NELO_HTTP_SERVER;

	/**
	 * Template for every report: initialize fills the fixed fields, each report overwrites the
	 * rest, and Carrier and Location are removed when absent so one report's values do not carry
	 * into the next. Only changed under lock.
	 */
	private static Map<String, String> sendDataMap = new HashMap<String, String>();

	/**
	 * Static, so every caller of initialize and reportNeloLog shares the same monitor.
	 */
	private static final Object lock = new Object[0];

	private NeloService(Context context) throws Exception {
		mContext = context;
	}

	public synchronized static NeloService getInstance(Context context) {
		if (sInstance == null) {
			try {
				// Keeps the application context rather than the caller's, so the singleton does
				// not hold on to a short-lived context.
				sInstance = new NeloService(context.getApplicationContext());
			} catch (Exception ex) {
				Log.e(TAG, ex.toString(), ex);
			}
		}

		Log.d(TAG, sInstance.toString());
		return sInstance;
	}

	/**
	 * Nelo 플러그인을 초기화 한다 Nelo 플러그인이 있을 경우에 초기화를 진행 한다. Nelo 플러그인 초기화에 필요한 정보는
	 * 2가지가 존재. 1. reportServerIp : Nelo 서버의 호스트 주소 2. reportServerPort : Nelo
	 * 서버의 포트 초기화 후 {@link #initialized} 변수를 true 로 세팅 한다
	 */
	public void initialize() {
		synchronized (lock) {
			// initialized is set to true at the end of this body, so it runs once and later calls
			// return at once.
			if (!initialized) {
				Log.d(TAG, "initialize()");

				HSPConfiguration config = HSPConfiguration
						.getInstance(mContext);
				// Host:port comes from the configuration item first, then from LncInfoManager,
				// then from the built-in default for the service domain.
				neloServer = config
						.getConfigurationItem(NELO_SERVER_CONFIGURATION_KEY);
				if (TextUtils.isEmpty(neloServer)) {
					neloServer = LncInfoManager.getNeloServerUrl();
					if (TextUtils.isEmpty(neloServer)) {
						if (HSPServiceDomain.isLineGame()) {
							neloServer = JP_LINEGAME_NELO_SERVER;
						} else {
							neloServer = DEFAULT_NELO_SERVER;
						}
					}
				}
				// The HTTP endpoint depends only on the service domain, not on the configured
				// host.
				if (HSPServiceDomain.isLineGame()) {
					neloHttpServer = JP_LINEGAME_NELO_HTTP_SERVER;
				} else {
					neloHttpServer = DEFAULT_NELO_HTTP_SERVER;
				}

				// Example: game id G and game number 7 in the real launching zone give G_7_Real;
				// any other zone gives G_7_Alpha.
				String appId = HSPCore.getInstance().getGameID()
						+ "_"
						+ HSPCore.getInstance().getGameNo()
						+ "_"
						+ ((config.isRealLaunchingZone()) ? ("Real")
								: ("Alpha"));
				String appVersion = HSPCore.getInstance().getGameVersion();

				Log.d(TAG, "appId: " + appId);
				Log.d(TAG, "appVersion: " + appVersion);

				Log.d(TAG, "Nelo Server: " + neloServer
						+ ", Nelo Http Server: " + neloHttpServer);

				/* host 와 port 형식 확인 */
				String[] decomposedNeloHost = neloServer.split(":");
				// Example: "host:10006" splits into two parts with port 10006; a value with no
				// colon or with more than one skips SDK initialisation, but the HTTP fields below
				// are still set.
				if (decomposedNeloHost.length == 2) {
					String reportServerIp = decomposedNeloHost[0];
					int reportServerPort = Integer
							.parseInt(decomposedNeloHost[1]);
					Log.d(TAG, "reportServerIp: " + reportServerIp);
					Log.d(TAG, "reportServerPort: " + reportServerPort);

					/* NELO 라이브러리가 존재 하는 경우에만 초기화를 수행 */
					if (isExistNeloSDK()) {
						Log.i(TAG, "NeloSDK is exist.");
						/* Reflection 을 이용하여 nelo 를 초기화 시킨다. */
						try {
							// Loaded by name so the code builds and runs without the SDK; the init
							// method must take exactly (Context, String, int, String, String).
							Class<?> clazz = Class
									.forName("com.nhncorp.nelo2.android.NeloLog");
							Object neloLog = clazz.newInstance();
							Class<?>[] paramTypes = new Class[] { Context.class,
									String.class, int.class, String.class,
									String.class };

							Method method = clazz.getDeclaredMethod("init",
									paramTypes);
							Log.d(TAG, "method = " + method.toString());
							// Whatever the SDK returns, initialized is set to true at the end of
							// this block.
							initialized = (Boolean) method.invoke(neloLog,
									mContext, reportServerIp, reportServerPort,
									appId, appVersion);
							Log.d(TAG, "initialized success!!");
						} catch (Exception e) {
							/* Nelo fail */
							Log.w(TAG, "initialized failed!!");
							e.printStackTrace();
						}
					}
				} else {
					Log.e(TAG, "Invalid Nelo Server Info: " + decomposedNeloHost);
				}

				TelephonyManager tm = (TelephonyManager) ResourceUtil
						.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				sendDataMap.put("projectName", appId);
				sendDataMap.put("projectVersion", appVersion);
				sendDataMap.put("logSource", "nelo2-android-http");
				sendDataMap.put("logType", "nelo2-log");
				sendDataMap.put("Platform", "Android "
						+ Build.VERSION.RELEASE);
				sendDataMap.put("DeviceModel", Build.MODEL);
				// Platform, model and country are taken once here and are not refreshed per
				// report.
				sendDataMap.put("CountryCode", tm.getNetworkCountryIso());

				initialized = true;
			}
		}
	}

	/**
	 * Nelo HTTP 서버로 log 전송.
	 */
	public void reportNeloLog(HSPBip.HSPNeloLogLevel neloLogLevel,
			String stabilityCode, String message,
			String errorCode, String location) {
		Log.d(TAG, "reportNeloLog , stabilityCode:" + stabilityCode
				+ ", message:" + message + ", errorCode:" + errorCode
				+ ", location:" + location);

		initialize();

		if (initialized) {
			synchronized (lock) {
				Log.v(TAG, "reportNeloLog: " + neloLogLevel + " : "
						+ stabilityCode + " : " + message
						+ " : " + errorCode + " : " + location);
				// The member number is compared as text, so a value of -1 leaves UserId unchanged.
				String userId = Long.toString(HSPCore.getInstance()
						.getMemberNo());
				Log.d(TAG, "setUerId: " + userId);

				if (!TextUtils.isEmpty(userId) && !"-1".equals(userId)) {
					/* 로그인 후에만 유저 아이디 설정 */
					sendDataMap.put("UserId", userId);
				}

				TelephonyManager tm = (TelephonyManager) ResourceUtil
						.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				// Host address, carrier and network type can change between reports, so they are
				// read again for each one.
				sendDataMap.put("host", NetworkUtil.getLocalIpAddress());
				if (!TextUtils.isEmpty(tm.getNetworkOperatorName()))
					sendDataMap.put("Carrier", tm.getNetworkOperatorName());
				else
					sendDataMap.remove("Carrier");
				sendDataMap.put("NetworkType", NetworkUtil.getCurrentNetwork());

				// The stability code is sent both as the body and under its own key.
				sendDataMap.put("body", stabilityCode);
				sendDataMap.put(STABILITY_CODE_KEY, stabilityCode);
				sendDataMap.put(HSPVersion_KEY, HSPUtil.getHSPVersion());
				sendDataMap.put(UUID_KEY, getUdid());
				sendDataMap.put(DETAIL_MESSAGE, message);
				// Links the log to the latest sync call of the mashup connection.
				sendDataMap.put(TRANSACTION_ID,
						String.valueOf(HSPMashupService.getCurTransactionId()));
				if (!TextUtils.isEmpty(location)) {
					sendDataMap.put("Location", location);
				} else {
					sendDataMap.remove("Location");
				}

				// Each level sets logLevel to its own name and stores errorCode; a null errorCode
				// leaves no errorCode in the JSON, because org.json's put with a null value
				// removes the key.
				switch (neloLogLevel) {
				case HSP_NELOLOGLEVEL_DEBUG: {
					Log.d(TAG, "DEBUG");
					sendDataMap.put("logLevel", "DEBUG");
					sendDataMap.put("errorCode", errorCode);
					break;
				}
				case HSP_NELOLOGLEVEL_INFO: {
					Log.d(TAG, "INFO");
					sendDataMap.put("logLevel", "INFO");
					sendDataMap.put("errorCode", errorCode);
					break;
				}
				case HSP_NELOLOGLEVEL_WARN: {
					Log.d(TAG, "WARN");
					sendDataMap.put("logLevel", "WARN");
					sendDataMap.put("errorCode", errorCode);
					break;
				}
				case HSP_NELOLOGLEVEL_ERROR: {
					Log.d(TAG, "ERROR");
					sendDataMap.put("logLevel", "ERROR");
					sendDataMap.put("errorCode", errorCode);
					break;
				}
				case HSP_NELOLOGLEVEL_FATAL: {
					Log.d(TAG, "FATAL");
					sendDataMap.put("logLevel", "FATAL");
					sendDataMap.put("errorCode", errorCode);
					break;
				}
				}

				Log.d(TAG, "reportneloLog URL : " + neloServer);
				// The copy is taken under the lock so the pool thread sends this report's values
				// even if another report rewrites the map before the post runs.
				final Map<String, String> sendData = new HashMap<String, String>(sendDataMap);
				HSPThreadPoolManager.execute(new Runnable() {
					@Override
					public void run() {						
						// neloHttpServer is read when the task runs, not when it is queued.
						sendHTTPPost(neloHttpServer, sendData);
					}
				});
			}
		} else {
			Log.e(TAG, "reportNeloLog: Nelo is not intialized");
		}
	}

	/**
	 * 기기의 UDID 를 가져온다.
	 * 
	 * @return udid (Unique Device Id)
	 */
	private String getUdid() {
		return DeviceInfoUtil.getUdid(ResourceUtil.getContext());
	}

	/**
	 * Http Server로 log로그에 대해 post 방식으로 데이터 전송
	 * 
	 * @param urlStr Http Server URL
	 * @param logMap Log 정보
	 */
	private static void sendHTTPPost(String urlStr,
			Map<String, String> logMap) {
		/* Post 전송 데이터 생성 및 post 송신 */
		Log.i(TAG, "sendHTTPPost: url=" + urlStr);

		HttpURLConnection conn = null;
		OutputStream oStrm = null;
		InputStream inputStream = null;
		try {
			/* String 에 대한 데이터 송신 및 에러 여부 확인 */
			String data = makeJsonString(logMap);
			// A null string (serialisation failed) or an empty one ends the send without opening a
			// connection.
			if (TextUtils.isEmpty(data)) {
				Log.w(TAG, "json data is null");
				return;
			}
			Log.i(TAG, "sendHTTPPost: data=" + data);

			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

			/* post 전송에 대한 설정 */
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded" + ";charset=\"utf-8\"");
			conn.setDoOutput(true);

			oStrm = conn.getOutputStream();
			oStrm.write(data.getBytes());
			oStrm.flush();

			// getResponseCode sends the request and waits for the status; only a 200 response has
			// its body read and logged, other codes are only logged.
			int resCode = conn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				String resJson = StringUtil.toString(inputStream);
				Log.i(TAG, "sendHTTPPost result => " + resJson);

				inputStream.close();
				conn.disconnect();
			} else {
				Log.e(TAG, "sendHTTPPost error => " + resCode);
			}

		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			// Streams and connection are released in finally, so the early return and every
			// exception path free them too.
			if (oStrm != null) {
				try {
					oStrm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * @param mapData
	 *            <String, String> mapData
	 * @return Json String
	 */
	private static String makeJsonString(Map<String, String> mapData) {
		// Copies each entry into an org.json object; any exception returns null, which
		// sendHTTPPost treats as nothing to send.
		try {
			JSONObject mapJsonObj = new JSONObject();
			Iterator<Map.Entry<String, String>> it = mapData.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				mapJsonObj.put(pairs.getKey(), pairs.getValue());
			}

			return mapJsonObj.toString();

		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * NeloSDK 유무 체크
	 * 
	 * @return boolean 결과값.
	 */
	private static boolean isExistNeloSDK() {
		// Only checks that the class can be loaded; a ClassNotFoundException or any other
		// Exception counts as absent.
		boolean isNeloExist = false;

		try {
			Class.forName("com.nhncorp.nelo2.android.NeloLog");
			isNeloExist = true;
		} catch (Exception ex) {
			Log.d(TAG, "NeloSDK is none");
		}

		return isNeloExist;
	}
}
