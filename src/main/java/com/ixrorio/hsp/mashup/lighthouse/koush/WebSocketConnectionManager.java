/*
 * Carries binary request packets to a server over one WebSocket, opening it on demand and matching
 * each reply to its request by the transaction id inside the packet. syncCall connects if needed,
 * records the request's transaction id, sends the bytes and blocks on a SyncCallRequest until a
 * reply arrives or the timeout passes. asyncCall only sends over a socket that is already open.
 * Replies come back through the handler callbacks: binary packets go to
 * SyncCallRequest.setResponse by transaction id, and text messages end the waiting request with a
 * null response. The shared lock serialises connect, calls and disconnect, and a cleared socket
 * field makes the next call reconnect.
 */
package com.ixrorio.hsp.mashup.lighthouse.koush;

import android.text.TextUtils;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.mashup.ConnectionManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.util.ByteUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 *
 * WebSocketConnectionManager implements ConnectionManager.<br/>
 * It's a wrapper of WebSocketClient.<br/>
 */
public final class WebSocketConnectionManager implements ConnectionManager {
	private static final String TAG = "WebSocketConnectionManager";
	/**
	 * Offset of the 8-byte transaction id in an outgoing packet: 4 bytes of packet code, 4 of
	 * sequence and 8 of encryption data come first, so the id starts at byte 16.
	 */
	private static final int INDEX_REQ_TRANSACTION_ID = 4 + 4 + 8;	/* sizeof(packetCode) + sizeof(seq) + sizeof(encrypt) */
	/**
	 * Offset of the transaction id in a reply, right after the 4-byte packet code.
	 */
	private static final int INDEX_ANS_TRANSACTION_ID = 4;			/* sizeof(packetCode) */
	
	/**
	 * Guards webSocket and currentTransactionId for the public calls; Java monitors are reentrant,
	 * so syncCall can call connect, isConnected and disconnect while holding it.
	 */
	private final Object lock			= new Object();
	private WebSocketClient webSocket	= null;
	/**
	 * Transaction id of the latest syncCall, used to resolve server messages that carry a trId of
	 * zero.
	 */
	private long currentTransactionId 	= 0L;
	private final String mLightHouseUrl;
	/**
	 *
	 * Constructor of WebSocketConnectionManager with server url as Method parameter
	 */	
	public WebSocketConnectionManager(String lightHouseUrl) throws URISyntaxException{
		Log.i(TAG, "WebSocketConnectionManager");
		// Only a null or empty URL is rejected here; the URL is parsed by URI.create on each
		// connect, so a malformed one shows up only then.
		if(TextUtils.isEmpty(lightHouseUrl)){
			Log.e(TAG, "No LightHouse Server URL");
			throw new IllegalArgumentException("No LightHouse Server URL");
		}
		
		Log.i(TAG, "ConnectionManager: " + lightHouseUrl);	
		mLightHouseUrl = lightHouseUrl;
	}
	
	/**
	 *
	 * Constructor of WebSocketConnectionManager with server url from LncInfoManager
	 */
	public WebSocketConnectionManager() throws URISyntaxException{
		Log.i(TAG, "WebSocketConnectionManager");
		// The URL is read once, at construction, and kept for every later reconnect of this
		// instance.
		String lightHouseUrl = LncInfoManager.getLightHouseUrl();
		if(TextUtils.isEmpty(lightHouseUrl)){
			Log.e(TAG, "No LightHouse Server URL");
			throw new IllegalArgumentException("No LightHouse Server URL");
		}
		
		Log.i(TAG, "ConnectionManager: " + lightHouseUrl);	
		mLightHouseUrl = lightHouseUrl;
	}

	@Override
	public boolean isConnected() {
		synchronized(lock){
			return (webSocket != null && webSocket.isConnected());
		}
	}

	@Override
	public byte[] syncCall(byte[] requestMessage, long timeout) {
		synchronized(lock){
			Log.i(TAG, "syncCall");
			
			/* 성공하지 못한 경우에는 disconnect */
			try{
				/* call connect */
				connect(timeout);
				
				// connect returns after the handshake, a failure callback or the timeout, so the
				// connection is checked again; null tells the caller nothing was sent.
				if (!isConnected())
					return null;
				
				// Example: a packet whose bytes 16 to 23 hold id 42 sets currentTransactionId to
				// 42, and the reply whose id field is 42 completes this request.
				long transactionId = ByteUtil.getLong(requestMessage, INDEX_REQ_TRANSACTION_ID);
				currentTransactionId = transactionId;
				Log.i(TAG, "request packet transaction id = " + transactionId);
				Log.i(TAG, "request packet length = " + requestMessage.length);
				
				/* create result holdor */
				SyncCallRequest request = new SyncCallRequest(transactionId);
				
				/* send request */
				webSocket.send(requestMessage);
							
				/* wait result. if received response or timeout occured then go next */
				request.waitResponse(timeout);
				
				/* get response */
				byte[] responseMessage = request.getResponseMessage();
				// A null response means no reply arrived within the timeout or a text message
				// ended the request; the socket is dropped so the next call opens a fresh one.
				if(responseMessage != null){
					Log.i(TAG, "response packet length = " + responseMessage.length);
				}
				else{
					Log.e(TAG, "Timeout is occured.");
					disconnect();
				}
				
				return responseMessage;
			}
			catch(Exception ex){
				// Any exception while connecting, reading the id or sending drops the connection
				// and yields null instead of reaching the caller.
				Log.e(TAG, "syncCall is failed", ex);
				disconnect();
				return null;
			}
		}
	}

	@Override
	public void asyncCall(byte[] requestMessage) {
		synchronized(lock){
			// No transaction is registered and no connection is opened, so on a closed socket the
			// message is dropped without an error.
			try{
				/* asyncCall 일 경우는 connection 이 맺어져 있는 경우에만 전송함. */
				if (isConnected())
					webSocket.send(requestMessage);
			}
			catch(Exception ex){
				Log.e(TAG, "asyncCall is failed", ex);
				disconnect();
			}
		}
	}

	/**
	 *
	 * Open the WebSocket connection to server.<br/>
	 * During this transaction, thread is wait using lock.<br/>
	 * lock is release by using onConnect method from WebSocketHandler.<br/>
	 */
	private void connect(long timeout) throws Exception{
		synchronized(lock){
			Log.d(TAG, "connect");
			if(!isConnected()){
				Log.i(TAG, "try connect: " + mLightHouseUrl);
				// A new lock for each attempt; the handler built with it releases it on connect,
				// disconnect or error, and lock(timeout) below waits for that or for the timeout.
				MutexLock connectLock = MutexLock.createLock();
				
				try {
					webSocket = new WebSocketClient(URI.create(mLightHouseUrl), new WebSocketHandlerImpl(connectLock), null);
					webSocket.connect();
				} catch (Exception e) {
					// A creation or connect failure is only logged; the wait below then lasts
					// until the timeout unless a callback releases it first.
					Log.e(TAG, "connect failed", e);
				}				
				
				connectLock.lock(timeout);
				Log.i(TAG, "connected: " + webSocket);
			}
		}		
	}

	@Override
	public void disconnect() {
		synchronized(lock){
			Log.i(TAG, "disconnect");
			
			try{
				if(isConnected()){
					webSocket.disconnect();
				}
			}
			catch(Exception ex)
			{
				Log.e(TAG, ex.toString(), ex);
			}
			finally
			{
				// Cleared even if the close threw, so isConnected reports false and the next
				// syncCall reconnects.
				webSocket = null;
			}
		}
	}

	/**
	 *
	 * WebSocket callback implementation.<br/>
	 */
	private class WebSocketHandlerImpl implements WebSocketClient.Handler {
		/**
		 * The lock of the connect attempt that created this handler; each attempt gets its own
		 * handler.
		 */
		private final MutexLock connectLock;
		
		WebSocketHandlerImpl(MutexLock lock){
			this.connectLock = lock;
		}
		
		/**
		 *
		 * Unlock the connectionLock.<br/>
		 * having waiting lock in syncCall is released.<br/>
		 */
		@Override
		public void onConnect(){
			Log.d(TAG, "onConnect");
			try {
				connectLock.unlock();
			} catch (Exception ex) {
				Log.e(TAG, "onConnect", ex);
			}			
		}
		
		/**
		 *
		 * Received a message from the server.<br/>
		 */
		@Override
		public void onMessage(String message) {
			Log.d(TAG, "onMessage: " + message);
			try {
				/* parsing */
				JSONArray jsonArray		= (JSONArray)JSONValue.parse(message);
				// Expects a JSON array of [type, metadata object, body object]; json-simple
				// returns integral numbers as Long, hence the casts for trId and status.
				JSONObject metaData		= (JSONObject)jsonArray.get(1);
				String requestUri		= (String)metaData.get("reqUri");
				long transactionId		= (Long)metaData.get("trId");
				int status				= ((Long)metaData.get("status")).intValue();
				
				Log.w(TAG, "onError(type="+String.valueOf(jsonArray.get(0))+",reqUri="+requestUri+",trId="+transactionId+",status="+status+")");
				
				JSONObject resObject = (JSONObject)jsonArray.get(2);
				
				/* trId of zero does not identify a request, so the current request is failed */
				if(transactionId == 0){
					SyncCallRequest.setResponse(currentTransactionId, null);
				}
				else{
					SyncCallRequest.setResponse(transactionId, null);
				}				
			}
			catch (Exception ex) {
				Log.e(TAG, "onTextMessage", ex);
			}
		}

		/**
		 *
		 * Received a message from the server.<br/>
		 */
		@Override
		public void onMessage(byte[] data) {
			Log.d(TAG, "onMessage: " + data);
			try {
				// Any other length is read as a 4-byte message id followed by an 8-byte
				// transaction id; a packet too short for that throws and is only logged.
				if(data.length != 4)
				{
					int msgId = ByteUtil.getInt(data, 0);
					long transactionId = ByteUtil.getLong(data, 4);
					
					Log.d(TAG, "onReceived: transactionId = " + transactionId);
					
					// The hook sees every reply before it is handed to the waiting call.
					HSPMashupService.handleResponseHooker(msgId, data);
					
					/* deliver received packet */			
					SyncCallRequest.setResponse(transactionId, data);				
				}
				else{
					Log.e(TAG, "Invailed Response");
				}
			}
			catch (Exception ex) {				
				Log.e(TAG, "onBinaryMessage", ex);
			}
		}

		/**
		 *
		 * Disconnected the server.<br/>
		 */
		@Override
		public void onDisconnect(int code, String reason) {
			Log.d(TAG, "onDisconnect: " + code);	
			try {
				// Clearing the socket makes isConnected false, and unlocking lets a connect that
				// is still waiting return before its timeout.
				webSocket = null;
				connectLock.unlock();
			} catch (Exception ex) {
				Log.e(TAG, "onDisconnect", ex);
			}						
		}

		/**
		 *
		 * Error occurred on the connection.<br/>
		 */
		@Override
		public void onError(Exception error) {
			Log.d(TAG, "onError: " + error, error);
			try {
				// Same as a disconnect: the socket is cleared and a waiting connect is released.
				webSocket = null;
				connectLock.unlock();				
			} catch (Exception ex) {
				Log.e(TAG, "onDisconnect", ex);
			}			
		}
	}

	@Override
	public long getCurTransactionId() {
		// Read without the lock; gives the id of the most recent syncCall, or 0 before the first
		// one.
		return currentTransactionId;
	}
}
