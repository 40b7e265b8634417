/*
 * Keeps the client-side trading state for one server connection: instruments, signals, accounts,
 * news, chart data, log messages, and pending remote calls and command requests. The constructor
 * restores instruments and signals from two XML saved-state files, BeginConnection hashes the
 * password and opens a TcpClientConnector, and initialize resets per-session indexes and
 * resubscribes what was saved as subscribed. The onPacket* methods take decoded packets, update
 * the collections and saved state, then notify MainService through integer message codes, with 6
 * sent after every delta. Outgoing requests are DataPackets with numeric type ids, handed to send,
 * which drops them when there is no transport. Remote calls are registered in m_Calls by id before
 * sending and completed when a remote-call packet carrying the same id comes back.
 */
package com.cybero.trader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;

import com.cybero.trader.model.Account;
import com.cybero.trader.model.AccountCollection;
import com.cybero.trader.model.ChartData;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.InstrumentCollection;
import com.cybero.trader.model.LogMessage;
import com.cybero.trader.model.News;
import com.cybero.trader.model.NewsChannel;
import com.cybero.trader.model.NewsItem;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.SignalCollection;
import com.cybero.trader.model.TextMessage;
import com.cybero.trader.model.calls.Call;
import com.cybero.trader.model.calls.GetUserVariablesCall;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.protocol.AttributeCollection;
import com.cybero.trader.protocol.DataPacket;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.requests.Request;
import com.cybero.trader.storage.XmlSavedState;
import com.cybero.trader.transport.TcpClientConnector;
import com.cybero.trader.ui.types.DeltaData;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Data{
	/**
	 * Set from attribute 0 of each instruments packet; updateInstruments sends it back, and it
	 * stays 0 until the first such packet arrives.
	 */
	private long m_LastUpdate=0;
	/**
	 * SHA-1 digest of the password, which is what the transport receives; the plain password is
	 * kept separately in password.
	 */
	private byte[] sha_password;
	private String localAddr;
	private String remoteAddr;
	private int remotePort;
	private String connectionString;
	private String user;
	private String password;
	private String moduleName;
	
	private InstrumentCollection m_Instruments;	
	private SignalCollection m_Signals;	
	private MainService service;
	
	private TcpClientConnector transport;	
	
	private Context m_Context;
	/**
	 * Instrument entries persisted in state.xml; onPacketInstruments writes the same metadata into
	 * this state and into m_StateSignal.
	 */
	private XmlSavedState m_State;
	private XmlSavedState m_StateSignal;
	
	private AccountCollection m_Accounts;
	
	
	private News m_News;
	
	private Date m_DayOpen;
	private Date m_DayClose;
	
	/**
	 * Starts at 0; a delta carrying attribute 4 stores the server value plus one.
	 */
	private int m_DayState=0;
	
	private ChartData m_ChartData;
	
	private Calendar cal;
	
	
	/**
	 *  For demo.
	 *  Date from server, coming together with data.
	 */
	private Date m_SyncTime;
	
	/**
	 * Command requests keyed by request id, added by sendCommand, looked up for type-7 delta nodes
	 * and cleared by initialize.
	 */
	private HashMap<Integer, Request> m_Requests=new HashMap<Integer, Request>();
	
	/**
	 * Remote calls waiting for a reply, keyed by call id; an entry leaves when its reply arrives
	 * or when sending fails.
	 */
	private Map<Integer, Call> m_Calls=new HashMap<Integer, Call>();
	
	/**
	 * -1 means no account chosen yet; handleAccountDelta then makes the first account current, and
	 * getToolBarData falls back to the first account.
	 */
	private int currentAccountId=-1;
	/**
	 * Appended to by saveLogMessage and handed out directly by getLogs, so callers see later
	 * additions.
	 */
	private List<LogMessage> m_logs = new LinkedList<LogMessage>();
	
	
	/**
	 * The collections are created before loadInstruments and loadSignals run, because both look up
	 * and add entries in them from the two saved states.
	 */
	public Data(String addr, MainService mainService){
		localAddr=addr;
		service=mainService;
		m_Context = mainService.getBaseContext();
		m_State = new XmlSavedState(service, "state.xml");
		m_StateSignal = new XmlSavedState(service, "stateSignal.xml");

		m_Instruments=new InstrumentCollection();
		m_Signals=new SignalCollection();
		m_Accounts=new AccountCollection(this);
		m_News=new News(this, mainService);
		m_ChartData=new ChartData(this);

		loadInstruments();
		loadSignals();
	}
	
	public Context getContext() {
		return m_Context;
	}
	
	public Instrument find(String name){
		return m_Instruments.find(name);
	}
	
	public Signal findSignal(String name){
		return m_Signals.find(name);
	}
	
	public XmlSavedState getSavedState() {
		return m_State;
	}
	
	public XmlSavedState getSavedStateSignal() {
		return m_StateSignal;
	}
	
	public TcpClientConnector getTransport(){
		return transport;
	}
	
	public String getAddrName(){
		return service.getAddr();
	}
	
	public String getModuleName() {
		return moduleName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getLogin() {
		return user;
	}
	
	public String getConnectionString() {
		return connectionString;
	}
	
	/**
	 * Produces "ANDROID" followed by the release string, for example "ANDROID4.4".
	 */
	public final String getSysVersion(){
		StringBuffer sb = new StringBuffer("ANDROID");
		sb.append(Build.VERSION.RELEASE);
		return sb.toString();
	}
	
	public final String getVersion(){
		return service.getResources().getString(R.string.app_version); 
	}
	
	/**
	 * Returns null when no account is available; otherwise the account's toolbar data, with its
	 * four visibility flags overwritten from the "CybeRoPrefs" preferences. The keys carry the
	 * remote address as a suffix, so with remote address "srv" the balance flag is read from
	 * "checkBalancesrv", and each flag defaults to true.
	 */
	public final ToolBarData getToolBarData(){
		
		ToolBarData toolbar = null;
		if(m_Accounts != null){
			Account acc = null;
			if(currentAccountId == -1)
				acc = m_Accounts.getFirst();
			else
				acc = m_Accounts.find(currentAccountId);
			
			if(acc != null) {
				toolbar = acc.getToolBarData();	
				SharedPreferences settings = service.getSharedPreferences("CybeRoPrefs", 0);	
				toolbar.showName = settings.getBoolean("checkAccount" + getAddr(), true);
				toolbar.showBalance = settings.getBoolean("checkBalance" + getAddr(), true);
				toolbar.showFunds = settings.getBoolean("checkFunds" + getAddr(), true);
				toolbar.showProfit = settings.getBoolean("checkProfit" + getAddr(), true);
			}
		}
		return toolbar;		
	}
	
	/**
	 * Bundles the live instrument and signal collections with the current account's positions;
	 * positions stay unset when there is no current account.
	 */
	public final DeltaData getDeltaData(){
		DeltaData deltaData = new DeltaData();
		Account  account = null;
		account = getCurrentAccount();
		deltaData.setQuotes(getInstruments());
		deltaData.setSignals(getSignals());
		if(account != null)
			deltaData.setPositions(account.getPositions());
		return deltaData;		
	}
	
	public final InstrumentCollection getInstruments(){
		return m_Instruments;
	}
	
	public final SignalCollection getSignals(){
		return m_Signals;
	}
	
	public final String getCurrentAccountName(){
		Account acc = getCurrentAccount();
		return acc == null ? null : acc.getName();
	}
	
	/**
	 * Stores the connection parameters, replaces sha_password with the SHA-1 digest, drops
	 * accounts from any earlier session and then creates the transport with the digest rather than
	 * the plain password. Digest or connector failures are only printed, not rethrown.
	 */
	public void BeginConnection(String moduleName, String connectionString, String addr, int port, String login, String password) {
		this.moduleName=moduleName;
		this.connectionString=connectionString;
		this.password = password;
		this.user = login;
		this.remoteAddr=addr;
		this.remotePort=port;
		
		this.sha_password = new byte[20];
		
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
	        // getBytes uses the platform default charset, so the digest depends on how the
	        // password's characters encode there.
	        sha.update(password.getBytes());
	        this.sha_password = sha.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Resetting currentAccountId lets the first account that arrives in a delta become current
		// for the new session.
		m_Accounts.clear();	
		currentAccountId=-1;
		
		try {
			transport = new TcpClientConnector(localAddr, remoteAddr, remotePort, user, sha_password, this );
					
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getAddr() {
		return remoteAddr; 
	}

	public int getError() {
		 return transport.getError();
	}
	
	public int getLockStatus() {
		 return transport.getLockStatus();
	}
	
	public boolean getConnect() {
		return transport.getConnect();
	}
	
	
	public void sendMessage(Message msg) {
		service.sendMessage(msg);
	}
		
	/**
	 * Codes 3 and 9 switch the ongoing notification on or off and then still post an empty
	 * message. Code 12 posts the demo days only in demo mode. Codes 5 and 6 post toolbar data and
	 * a DeltaData snapshot. Any other code posts an empty message.
	 */
	public void sendMessage(int code) {
		switch (code) {
			// break rather than return, so execution continues to sendEmptyMessage below the
			// switch.
			case 3:
				service.setOngoingNotificationStatus(true);
				break;
			case 9:				
				service.setOngoingNotificationStatus(false);
				break;
			case 12:
				// Invoked after first delta succeeded.
				if (service.isDemo()) {
					Message msg = new Message();
					msg.what = 12;
					msg.obj = service.getDemoDays();
					service.sendMessage(msg);
				}
				return;
			case 5:
				Message msg = new Message();
	        	msg.what = code;
				msg.obj = getToolBarData();
				service.sendMessage(msg);
				return;
			case 6:
				msg = new Message();
	        	msg.what = code;
	            msg.obj = getDeltaData();
				service.sendMessage(msg);
				return;
		}
		service.sendEmptyMessage(code);
	}
	
	/**
	 * Nulling transport makes send drop packets and isOnline return false; a second call does
	 * nothing.
	 */
	public void closeConnection() {
		if (this.transport!=null){
			this.transport.closeConnection();
			this.transport=null;
		}
	}
	
	
	/**
	 * Runs only when the garbage collector reclaims this object, so its timing is not predictable.
	 */
	@Override
	protected void finalize() {
		this.closeConnection();
	}
	
	
	public boolean isOnline(){
		return this.transport==null?false:this.transport.isConnected();
	}
	
	/**
	 * Clears accounts, pending requests and the server-assigned indexes, since deltas rebind
	 * indexes to names each session. Each instrument is re-initialized, and those saved as
	 * subscribed are resubscribed in one packet. News is reset and the version call is issued,
	 * then signals go through the same init and resubscribe pass.
	 */
	public void initialize(){
		this.m_Accounts.clear();
		this.m_Requests.clear();
		m_Instruments.clearIndexes();
		List<Instrument> instrs=new LinkedList<Instrument>();
		for(Instrument instr:m_Instruments.getIterator()){
			instr.init();
			if (instr.isSubscribed())
				instrs.add(instr);
		}
		// Skips sending a subscribe packet that would carry no nodes.
		if (instrs.size()>0){
			subscribeAll(instrs);
		}
		m_News.init();
		callVersion();
		
		m_Signals.clearIndexes();
		List<Signal> sigs=new LinkedList<Signal>();
		for(Signal sig:m_Signals.getIterator()) {
			sig.init();
			if (sig.isSubscribedSignal()){
				sigs.add(sig);
			}
		}
		if (sigs.size()>0){
			subscribeSignalAll(sigs);
		}
	}
	
	private void callVersion(){
		GetUserVariablesCall call=new GetUserVariablesCall(this);
		call.execute(this);
	}
	
	/**
	 * Compares the server's "trader.android.version" user variable with the app version as plain
	 * strings, so any difference, older or newer, posts message 10 with the server value. For
	 * example "1.2" against "1.10" differs and triggers it. An empty or absent value is ignored.
	 */
	public void getVersionCompleted(GetUserVariablesCall call){
		if (call==null) return;
		String ver=call.getValue("trader.android.version");
		if (ver!=null && ver.length()>0){
			if (this.getVersion().compareTo(ver)!=0){
				Message msg= new Message();
				msg.what = 10;
				msg.obj = ver;
				sendMessage(msg);
			}
		}
	}
	
	/**
	 * Merges saved entries by name: names not yet present become new Instrument objects, and
	 * existing ones are updated in place, so references held elsewhere keep pointing at live
	 * objects.
	 */
	private void loadInstruments(){
		for(Map<String,String> i:m_State.getInstrments().m_List){			
			Instrument ins=m_Instruments.find(i.get("name"));
			if(ins == null) {
				ins=new Instrument(this, i);
				m_Instruments.add(ins);
			}
			else
				ins.update();
		}
	}
	
	/**
	 * Same merge as loadInstruments, reading the signal saved state into m_Signals.
	 */
	private void loadSignals(){
		for(Map<String,String> i:m_StateSignal.getInstrments().m_List){
			Signal sig=m_Signals.find(i.get("name"));
			if(sig == null) {
				sig=new Signal(this, i);
				m_Signals.add(sig);
			}
			else
				sig.update();
		}
	}
	
	
	/**
	 * Throws when a call with the same id is already pending. The call is registered before send
	 * so that its reply can be matched. If there is no transport or sending throws, the
	 * registration is undone and setResult(null) is invoked at once, on the caller's thread.
	 */
	public void sendCall(Call call, DataPacket mParams) throws Exception{
		if (m_Calls.containsKey(call.getCallId())){
			throw new Exception("Remote call is already sent.");
		}
		boolean sent=false;
		if (transport!=null){
			try{
				m_Calls.put(call.getCallId(), call);
				send(mParams);
				sent=true;
			}catch (Exception e) {
				sent=false;
				e.printStackTrace();
			}
		}
		
		if (!sent){
			m_Calls.remove(call.getCallId());
			call.setResult(null);
		}
	}

	public Iterable<Request> getRequests(){
		return null;
	}

	
	/*=======sender section==============*/

	private void send(DataPacket packet) {
		if (transport!=null)
			transport.sendDataPacket(packet);
	}
	
	/*=======parser section=============*/

	public void onPacketRemoteCall(DataPacket packet){
		int callId=(Integer)packet.getAttributes().getNodeAttribute(1).getValue();
		Call call=m_Calls.get(callId);
		if (call!=null){
			m_Calls.remove(callId);
			call.setResult(packet);
		}
		
	}
	
	/**
	 * Attributes 0 to 4 give the symbol, period, region start, region end and region version, and
	 * attribute 5 holds the packed values. The values are decoded in every case, but they reach
	 * m_ChartData only when the symbol matches case-insensitively and the period matches the chart
	 * being shown.
	 */
	public void onPacketChart(DataPacket packet) {
		AttributeCollection ac=packet.getAttributes();
		String symbol=(String)ac.getNodeAttribute(0).getValue();
		int period=(Integer)ac.getNodeAttribute(1).getValue();
		int rgnStart=(Integer)ac.getNodeAttribute(2).getValue();
		int rgnEnd=(Integer)ac.getNodeAttribute(3).getValue();
		long rgnVersion=((Number)ac.getNodeAttribute(4).getValue()).longValue();
		NodeAttribute attr= ac.getNodeAttribute(5);
		if (attr != null){
			byte[] bt = (byte[])attr.getValue();
	        int k=0;
	        int arr[] = new int[bt.length/4] ;
	        // little-endian 4-byte ints; trailing bytes are ignored
	        for(int i=0;i+3<bt.length;i+=4) {
	        	// Bytes 01 02 00 00 assemble to 0x00000201, which is 513; the array holds
	        	// bt.length/4 values, so 10 bytes give 2.
	        	int res = 0;
	            res |= (bt[i+3] & 0xff);
	            res <<= 8;
	            res |= (bt[i+2] & 0xff);
	            res <<= 8;
	            res |= (bt[i+1] & 0xff);
	            res <<= 8;
	            res |= (bt[i] & 0xff);
	        	arr[k++] = res;
	      	 }
	        
			if (symbol.equalsIgnoreCase(m_ChartData.getSymbol()) && m_ChartData.getPeriod()==period)
				m_ChartData.Update(rgnStart, rgnEnd, rgnVersion, arr);
			
		}
		
	}

	/**
	 * Each id-0 node describes one instrument. Its metadata is written as strings into both the
	 * instrument and the signal saved state under the same symbol. Missing display name, obsolete
	 * and deliverable attributes default to an empty string, false and false. Once any node has
	 * been processed, both states are updated and reloaded, which creates objects for names seen
	 * for the first time.
	 */
	public void onPacketInstruments(DataPacket packet) {
		NodeAttribute attr=packet.getAttributes().getNodeAttribute(0);
		boolean changed=false;
		long lastUpdate= ((Number)attr.getValue()).longValue();
		m_LastUpdate=lastUpdate;
		for(PacketNode n:packet.getNodes().GetNodesById(0)){
			String symbol=(String)n.getAttributes().getNodeAttribute(0).getValue();
			// Narrowed to a byte, so a value above 127 wraps, for example 130 becomes -126 before
			// it is stored.
			byte decimals=((Integer)n.getAttributes().getNodeAttribute(1).getValue()).byteValue();
			int lotSize=(Integer)n.getAttributes().getNodeAttribute(2).getValue();
			String group=(String)n.getAttributes().getNodeAttribute(3).getValue();
			String description=(String)n.getAttributes().getNodeAttribute(4).getValue();
			
			attr=n.getAttributes().getNodeAttribute(5);
			String displayName= new String();
			if (attr!=null)
				displayName=(String)attr.getValue();

			boolean isObsolete = false;
			attr=n.getAttributes().getNodeAttribute(6);
			if (attr!=null)
				isObsolete=(Boolean)attr.getValue();
				
			boolean isDeliverable = false;
			attr=n.getAttributes().getNodeAttribute(8);
			if (attr!=null)
				isDeliverable=(Boolean)attr.getValue();
			
			Map<String, String> map = this.m_State.getInstrments().getInstrumentByName(symbol);
			Map<String, String> signalMap = this.m_StateSignal.getInstrments().getInstrumentByName(symbol);
			
			map.put("decimals", Integer.toString(decimals));
			map.put("lotSize", Integer.toString(lotSize));
			map.put("group", group);
			map.put("description", description);
			map.put("displayName", displayName);
			map.put("isObsolete", Boolean.toString(isObsolete));
			map.put("isDeliverable", Boolean.toString(isDeliverable));
			
			signalMap.put("decimals", Integer.toString(decimals));
			signalMap.put("lotSize", Integer.toString(lotSize));
			signalMap.put("group", group);
			signalMap.put("description", description);
			signalMap.put("displayName", displayName);
			signalMap.put("isObsolete", Boolean.toString(isObsolete));
			signalMap.put("isDeliverable", Boolean.toString(isDeliverable));
			
			changed=true;
		}
		
		if (changed){
			m_State.update();
			m_StateSignal.update();
			loadInstruments();
			loadSignals();
		}
	}
	
	/**
	 * Builds a new GMT calendar on every call and overwrites the cal field; it reflects the sync
	 * time from the most recent delta that carried attribute 1.
	 */
	public Calendar getCalendarDemo() {
		cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTime(getSyncTime());
		return cal;
	}
	
	public Date getDataReg() {
		return transport.getDataReg();
	}
	
	private Date getSyncTime() {
		return m_SyncTime; // returns NULL before quotes
	}
	
	/**
	 * Handles one delta in a fixed order. The presence of attribute 0 zeroes all accounts first.
	 * Attributes 1 to 4 set sync time, day open, day close and day state, and message 12 is sent
	 * only when attributes 0 and 1 both appear. Node groups follow: id 1 for instruments and
	 * signals, 2 for accounts, 7 for requests, 3 for text messages and 11 for auto-CRM. Message 6
	 * is sent last.
	 */
	public void onPacketDelta(DataPacket packet) {
		//clear account data before delta
		boolean zero = false;
		if (packet.getAttributes().getNodeAttribute(0)!=null){			
			zero = true;
			m_Accounts.zeroAll();
		}
		
		NodeAttribute attr =packet.getAttributes().getNodeAttribute(1);
		if(attr != null) {
			m_SyncTime = (Date)attr.getValue();
			if (zero)
				sendMessage(12);
		}
		attr = packet.getAttributes().getNodeAttribute(2);
		if(attr != null) {
			m_DayOpen = (Date)attr.getValue();
		}
		attr = packet.getAttributes().getNodeAttribute(3);
		if(attr != null) { 
			m_DayClose = (Date)attr.getValue();
		}
		attr = packet.getAttributes().getNodeAttribute(4);
		if(attr != null) {
			m_DayState = (Integer)attr.getValue() + 1;
		}
		
		// Each id-1 node is applied to both the instrument and the signal with that index, so one
		// node updates both collections.
		PacketNode[] nodes= packet.getNodes().GetNodesById(1);
		for (PacketNode node:nodes){
			handleInstrumentDelta(node);
			handleSignalDelta(node);
		}
		nodes= packet.getNodes().GetNodesById(2);
		for (PacketNode node:nodes){
			handleAccountDelta(node);
		}
		// Attribute 0 is the request id; nodes for requests not registered through sendCommand are
		// skipped.
		nodes = packet.getNodes().GetNodesById(7);
		for(PacketNode node:nodes){
			int id = (Integer)node.getAttributes().getNodeAttribute(0).getValue();
			Request req= m_Requests.get(id);
			if(req!=null)
				req.applyDelta(node);
		}
		
		for (Request req:m_Requests.values()){
			if (req.isDirty())
				req.setDirty(false);
		}
		
		// Text messages with non-null text go to the log list and also raise a notification
		// through saveLogMessage.
		nodes = packet.getNodes().GetNodesById(3);
		for(PacketNode node:nodes){
			TextMessage mg = new TextMessage(service, node, this);
			if(mg.getText() != null)
				saveLogMessage(mg.getText());
		}
		
		nodes=packet.getNodes().GetNodesById(11);
		for(PacketNode node:nodes){
			handleAutoCrmMessage(node);
		}
		
		Message m=new Message();
		m.what = 6;
		// Code 6 makes sendMessage attach a fresh DeltaData snapshot that includes the changes
		// applied above.
		sendMessage(6);
	}
	
	
	/**
	 * Attribute 0 is a per-session index. The first node for an unknown index reads the name in
	 * attribute 1, finds or creates the instrument and binds the index to it, so later nodes are
	 * resolved by index alone. The instrument is marked dirty after every applied delta.
	 */
	private void handleInstrumentDelta(PacketNode node) {
		NodeAttribute attr= node.getAttributes().getNodeAttribute(0);
		int idx= ((Integer)attr.getValue()).intValue();
		
		Instrument instr= m_Instruments.getInstrument(idx);
		if (instr==null){
			String name=(String)node.getAttributes().getNodeAttribute(1).getValue();
			instr=m_Instruments.find(name);
			if (instr==null){
				instr= new Instrument(this);
				m_Instruments.add(instr);
			}
			m_Instruments.setIndex(instr, idx);
		}
		instr.applyDelta(node);
		instr.setDirty(true);
	}
	
	
	/**
	 * Mirrors handleInstrumentDelta for signals; indexes are bound in m_Signals independently of
	 * the instrument indexes.
	 */
	private void handleSignalDelta(PacketNode node) {
		NodeAttribute attr= node.getAttributes().getNodeAttribute(0);
		int idx= ((Integer)attr.getValue()).intValue();
		
		Signal sig= m_Signals.getSignal(idx);
		if (sig==null){
			String name=(String)node.getAttributes().getNodeAttribute(1).getValue();
			sig=m_Signals.find(name);
			if (sig==null){
				sig= new Signal(this);
				m_Signals.add(sig);
			}
			m_Signals.setIndex(sig, idx);
		}
		sig.applyDelta(node);
		sig.setDirty(true);
	}
	
	
	/**
	 * Acts only in demo mode and while the "enable_auto_crm" preference is on, which it is by
	 * default. Rule ids 1 to 6 select a notification, and any other id is ignored.
	 */
	private void handleAutoCrmMessage(PacketNode node) {
		if (!service.isDemo())
			return;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(service);
		boolean enableAutoCrm = settings.getBoolean("enable_auto_crm", true);
		if (!enableAutoCrm)
			return;

		NodeAttribute attr = node.getAttributes().getNodeAttribute(0);
		int ruleId = ((Integer)attr.getValue()).intValue();
		
		if (ruleId == 1)
			notifyStopLossMissing(node);
		else if (ruleId == 2)
			notifyStopLossTooLow(node);
		else if (ruleId == 3)
			notifyTrailingStopTooLow(node);
		else if (ruleId == 4)
			notifyHighProfitDeal(node);
		else if (ruleId == 5)
			notify3Deals();
		else if (ruleId == 6)
			notifyLowActivity();
	}
	
	
	/**
	 * Attribute value 1 is the instrument's session index, resolved through the same index binding
	 * used by deltas; the instrument name is formatted into the localized message.
	 */
	private void notifyStopLossMissing(PacketNode node) {
		int instrId = ((Integer)node.getAttributeValues().getAttributeValue(1)).intValue();
		Instrument instr = m_Instruments.getInstrument(instrId);
		String message = m_Context.getString(R.string.crm_stop_loss_missing, instr.getName());
		service.sendCRMNotification(message);
	}
	
	
	private void notifyStopLossTooLow(PacketNode node) {
		int instrId = ((Integer)node.getAttributeValues().getAttributeValue(1)).intValue();
		Instrument instr = m_Instruments.getInstrument(instrId);
		String message = m_Context.getString(R.string.crm_stop_loss_too_low, instr.getName());
		service.sendCRMNotification(message);
	}

	
	private void notifyTrailingStopTooLow(PacketNode node) {
		int instrId = ((Integer)node.getAttributeValues().getAttributeValue(1)).intValue();
		Instrument instr = m_Instruments.getInstrument(instrId);
		String message = m_Context.getString(R.string.crm_trailing_stop_too_low, instr.getName());
		service.sendCRMNotification(message);
	}

	
	/**
	 * Attribute value 2 carries the profit as a Double, passed as the second format argument after
	 * the instrument name.
	 */
	private void notifyHighProfitDeal(PacketNode node) {
		int instrId = ((Integer)node.getAttributeValues().getAttributeValue(1)).intValue();
		Instrument instr = m_Instruments.getInstrument(instrId);
		double profit = ((Double)node.getAttributeValues().getAttributeValue(2)).doubleValue();
		String message = m_Context.getString(R.string.crm_high_profit_deal, instr.getName(), profit);
		service.sendCRMNotification(message);
	}
	
	
	/**
	 * Rules 5 and 6 carry no payload; only fixed localized text is sent.
	 */
	private void notify3Deals() {
		String message = m_Context.getString(R.string.crm_three_profit_deals);
		service.sendCRMNotification(message);
	}
	
	
	private void notifyLowActivity() {
		String message = m_Context.getString(R.string.crm_low_activity);
		service.sendCRMNotification(message);
	}
	
	
	/**
	 * Creates the account the first time its id appears. When no account is current yet, the first
	 * account in the collection becomes current, which need not be the account in this node.
	 */
	private void handleAccountDelta(PacketNode node) {
		NodeAttribute attr= node.getAttributes().getNodeAttribute(0);
		int acctId= ((Integer)attr.getValue()).intValue();
		
		Account acct= m_Accounts.find(acctId);
		if (acct==null){
			acct= m_Accounts.add(acctId);
		}
		acct.applyDelta(node);
		if (this.currentAccountId==-1){
			this.currentAccountId= m_Accounts.getFirst().getId();
		}
	}
	
	public void onPacketNews(DataPacket packet) {
		m_News.proceedNews(packet);
	}
	
	public void updateInstruments() {
		DataPacket req = new DataPacket(2);
		req.addAttribute(0, m_LastUpdate);
		send(req);
	}
	
	/**
	 * Rejects a request that is locked while in state 0, one in state 1 and one in state 3; other
	 * states are allowed to send again. The request is registered once under its id so type-7
	 * deltas can reach it, and it is locked after send, even when no transport exists and the
	 * packet was dropped.
	 */
	public void sendCommand(Request req, String cmd) throws Exception{
		if (req.getState()==0 && req.isLocked()){
			System.out.println("Request was already sent");
			throw new Exception("Request was already sent");
		}
		if (req.getState()==1){
			System.out.println("Request is processing by server");
			throw new Exception("Request is processing by server");
		}
		if (req.getState()==3){
			System.out.println("Request has completed");
			throw new Exception("Request has completed");
		}
		DataPacket cmdPkt= new DataPacket(212);
		if (!m_Requests.containsKey(req.getId()))
			m_Requests.put(req.getId(), req);
		cmdPkt.addAttribute(0, req.getId());
		cmdPkt.addAttribute(1, cmd);
		send(cmdPkt);
		req.lock();
	}
	
	/**
	 * One type-200 packet carries a node per instrument holding name, subscribe flag true and
	 * matrix depth.
	 */
	public void subscribeAll(Iterable<Instrument> instruments) {
		DataPacket req = new DataPacket(200);
		for(Instrument i:instruments)
		{
			PacketNode nd = req.addNode(1);
			nd.addAttribute(0, i.getName());
			nd.addAttribute(1, true);
			nd.addAttribute(2, i.getMatrix().getDepth());
		}
		send(req);
	}
	
	public void subscribeSignalAll(Iterable<Signal> signals) {
		DataPacket req = new DataPacket(200);
		for(Signal s:signals)
		{
			PacketNode nd = req.addNode(1);
			nd.addAttribute(0, s.getName());
			nd.addAttribute(1, true);
			nd.addAttribute(2, s.getMatrix().getDepth());
			
		}
		send(req);
	}
	
	
	/**
	 * Searches the saved state, not the live collection, for entries that are neither obsolete nor
	 * deliverable and whose stored name starts with the upper-cased input, so "eur" matches
	 * "EURUSD". Each hit is mapped to its live instrument through find.
	 */
	public List<Instrument> getSearchInstruments(String value) {
		List<Instrument> searchname = new ArrayList<Instrument>();
		searchname.clear();
		List<Map<String, String>> list = m_State.getInstrments().m_List;
		for(Map<String,String> instr:list) {
			if((instr.get("isObsolete").compareTo("false")==0) && (instr.get("isDeliverable").compareTo("false")==0) && (instr.get("name").startsWith(value.toUpperCase())))
				searchname.add(this.find(instr.get("name")));
		}
		return searchname;
	}
	
	/**
	 * Distinct group names of entries that are neither obsolete nor deliverable, sorted in natural
	 * String order.
	 */
	public List<String> getInstrumentGroupsNames() {
		List<String> groups = new ArrayList<String>();
		String group_name;
		List<Map<String, String>> list = m_State.getInstrments().m_List;
		for(Map<String,String> instr:list) {
			if((instr.get("isObsolete").compareTo("false")==0) && (instr.get("isDeliverable").compareTo("false")==0)) {
				group_name = instr.get("group");
				if(!groups.contains(group_name))
					groups.add(group_name);
			}
		}
		Collections.sort(groups);
		return groups;
	}
	
	/**
	 * Same filtering and sorting as getInstrumentGroupsNames, applied to the signal saved state.
	 */
	public List<String> getSignalGroupsNames() {
		List<String> groups = new ArrayList<String>();
		String group_name;
		List<Map<String, String>> list = m_StateSignal.getInstrments().m_List;
		for(Map<String,String> instr:list) {
			if((instr.get("isObsolete").compareTo("false")==0) && (instr.get("isDeliverable").compareTo("false")==0)) {
				group_name = instr.get("group");
				if(!groups.contains(group_name))
					groups.add(group_name);
			}
		}
		Collections.sort(groups);
		return groups;
	}
	
	public Set<String> getInstrumentsSubscribe() {
		return m_State.getSubscribedInstrument();
	}
	
	public Set<String> getSignalsSubscribe() {
		return m_StateSignal.getSubscribedSignal();
	}
	
	public void setSubscribedAllInstruments(Set<String> set) {
		m_State.setSubscribedInstrument(set);
	}
	
	public void setSubscribedAllSignals(Set<String> set) {
		m_StateSignal.setSubscribedSignal(set);
	}
	
	/**
	 * Records the new subscription on the instrument before sending the type-200 packet; unknown
	 * names do nothing.
	 */
	public void subscribeInstrument(String name, boolean isSub) {
		Instrument instrument = m_Instruments.find(name);
		if(instrument != null) {
			DataPacket req = new DataPacket(200);
			instrument.setSubscribed(this, isSub);
			PacketNode nd = req.addNode(1);
			nd.addAttribute(0, instrument.getName());
			nd.addAttribute(1, isSub);
			nd.addAttribute(2, instrument.getMatrix().getDepth());
			this.send(req);
		}
	}
	
	public void subscribeSignal(String name, boolean isSub) {
		Signal signal = m_Signals.find(name);
		if(signal != null) {
			DataPacket req = new DataPacket(200);
			signal.setSubscribedSignal(this, isSub);
			PacketNode nd = req.addNode(1);
			nd.addAttribute(0, signal.getName());
			nd.addAttribute(1, isSub);
			nd.addAttribute(2, signal.getMatrix().getDepth());
			this.send(req);
		}
	}
	
	/**
	 * Sends the same packet as subscribeInstrument but leaves the instrument's recorded
	 * subscription unchanged.
	 */
	public void subscribeInstrumentWithoutSaving(String name, boolean isSub) {
		Instrument instrument = m_Instruments.find(name);
		if(instrument != null) {
			DataPacket req = new DataPacket(200);
			PacketNode nd = req.addNode(1);
			nd.addAttribute(0, instrument.getName());
			nd.addAttribute(1, isSub);
			nd.addAttribute(2, instrument.getMatrix().getDepth());			
			this.send(req);
		}
	}
	
	public void subscribeSignalWithoutSaving(String name, boolean isSub) {
		Signal signal = m_Signals.find(name);
		if(signal != null) {
			DataPacket req = new DataPacket(200);
			PacketNode nd = req.addNode(1);
			nd.addAttribute(0, signal.getName());
			nd.addAttribute(1, isSub);
			nd.addAttribute(2, signal.getMatrix().getDepth());
			this.send(req);
		}
	}
	
	public Iterable<NewsChannel> getNewsChannels() {
		return m_News != null ? m_News.getChannels() : null;
	}
	
	public void subscribeNewsChannels(int channelId, boolean subscribed) {
		if (m_News != null) m_News.subscribeNewsChannels(channelId, subscribed);
	}
	
	public List<NewsItem> getNewsItems()  {
		return m_News.getNewsItems();
	}
	
	public void getOldNews(int channelId)  {
		m_News.getOldNews(channelId);
	}
	
	public AccountCollection getAccounts(){
		return m_Accounts;
	}
	
	public Account getCurrentAccount(){ 
		return m_Accounts.find( this.currentAccountId);
	}
	
	/**
	 * Only the id is stored; getToolBarData, getDeltaData and getCurrentAccount pick up the change
	 * on their next call.
	 */
	public void setCurrentAccount(Account acc){
		this.currentAccountId = acc.getId();
	}
	
	public List<Instrument> getInstrumentsByGroup(String group_name) {
		return this.m_Instruments.getInstrumentsByGroup(group_name);
	}
	
	public List<Signal> getSignalsByGroup(String group_name) {
		return this.m_Signals.getSignalByGroup(group_name);
	}
	
	/**
	 * Each message is both kept in memory and shown as a notification.
	 */
	public void saveLogMessage(String mes) {
		LogMessage log = new LogMessage(mes);
		this.m_logs.add(log);
		service.sendNotification(mes);
	}
	
	public List<LogMessage> getLogs(){
		return this.m_logs;
	}
	
	/**
	 * Type-201 packet whose node holds symbol, compression index and true; unsubscribeChart sends
	 * the same with false.
	 */
	public void subscribeChart(String symbol, int compressionIndex){
		DataPacket pkt = new DataPacket(201);
		PacketNode node = pkt.addNode(1);
		node.addAttribute(0, symbol);
		node.addAttribute(1, compressionIndex);
		node.addAttribute(2, true);
		this.send(pkt);
	}
	
	public void unsubscribeChart(String symbol, int compressionIndex){
		DataPacket pkt = new DataPacket(201);
		PacketNode node = pkt.addNode(1);
		node.addAttribute(0, symbol);
		node.addAttribute(1, compressionIndex);
		node.addAttribute(2, false);
		this.send(pkt);
	}
	
	/**
	 * Type-208 packet with Integer.MAX_VALUE as attribute 2 and the count negated as attribute 3,
	 * so a count of 100 is sent as -100.
	 */
	public void updateChart(String symbol, int compressionIndex, int count){
		DataPacket pkt = new DataPacket(208);
		pkt.addAttribute(0, symbol);
		pkt.addAttribute(1, compressionIndex);
		pkt.addAttribute(2, Integer.MAX_VALUE);
		pkt.addAttribute(3, -count);
		this.send(pkt);
	}
	
	/**
	 * Deltas for any other symbol or compression index are dropped, so only the chart that
	 * startChart last set up receives them.
	 */
	public void applyChartDelta(String symbol, int compressionIndex, PacketNode node){
		if (symbol.equalsIgnoreCase(m_ChartData.getSymbol()) && compressionIndex==m_ChartData.getPeriod())
			m_ChartData.ApplyDelta(node);
	}
	
	/**
	 * The instrument comes from find, so an unknown symbol passes null to the chart.
	 */
	public void startChart(String symbol, int compressionIndex){
		Instrument instr=m_Instruments.find(symbol);
		m_ChartData.start(instr, compressionIndex);
	}
}
