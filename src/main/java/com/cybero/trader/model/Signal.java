/*
 * Holds one trading instrument's quote state and a user-configured price alert for it. Quotes
 * arrive as integer points through applyDelta, which scales them through setDecimals and forwards
 * the same packet to the Matrix. The alert settings (Bid or Ask side, a below/above/between mode,
 * threshold strings and an armed flag) live in the "CybeRoPrefs" SharedPreferences keyed by
 * instrument name, and most getters re-read them and cache the result in a field. startSignal
 * compares the current price with those thresholds on the main thread and, on a match, disarms the
 * alert and raises a Toast, a ring sound and a notification. formatModeSignal and getSignalRow
 * render the same settings as text such as "Bid<1.25".
 */
package com.cybero.trader.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.cybero.trader.Data;
import com.cybero.trader.R;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.SignalParams;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Сигнал.
 */
public class Signal {

    /**
     * Bare instance with defaults: group "Unknown", an empty description, no name and no saved
     * map. m_Saved stays null, so update, which reads it, needs the map constructor.
     */
    public Signal(Data trader) {
        this.trader = trader;
        m_GroupName = "Unknown";
        m_Description = new String();

        // The Matrix is constructed with this signal passed in.
        m_Matrix = new Matrix(this);

        df = new DecimalFormat();
        // df takes its fraction digits from m_Decimals here, and setDecimals updates them later.
        // Here m_Decimals is still 0, so df prints no fraction digits until then.
        df.setMinimumFractionDigits(m_Decimals);
        df.setMaximumFractionDigits(m_Decimals);
        df.setGroupingUsed(false);
        df_precision = new DecimalFormat();
        df_precision.setGroupingUsed(false);

        stringBuilder = new StringBuilder();
        // m_Context comes from the Data object; every preference accessor reads through it, so it
        // must be set before any of them run.
        m_Context = trader.getContext();


    }

    /**
     * Builds a signal from a saved attribute map with the keys "name", "decimals", "group",
     * "description", "displayName", "isObsolete" and "isDeliverable". "decimals" must be integer
     * text or parseInt throws NumberFormatException; missing boolean keys parse to false.
     */
    public Signal(Data trader, Map<String, String> reader) {

        this.trader = trader;

        // The map is kept by reference so update can re-read it later.
        m_Saved = reader;
        m_Matrix = new Matrix(this);

        m_Name = reader.get("name");
        // m_Decimals is assigned directly, without setDecimals, so m_PointWeight stays 0.0 here.
        m_Decimals = Integer.parseInt(reader.get("decimals"));
        m_GroupName = reader.get("group");
        m_Description = reader.get("description");
        m_DisplayName = reader.get("displayName");
        m_IsObsolete = Boolean.parseBoolean(reader.get("isObsolete"));
        m_Deliverable = Boolean.parseBoolean(reader.get("isDeliverable"));


        // Marks the signal subscribed if its name is in the saved subscription set; otherwise the
        // default false stays, and a null set is skipped.
        Set<String> set = trader.getSavedStateSignal().getSubscribedSignal();
        if (set != null) {
            for (String strHelp : set) {
                if (strHelp.compareTo(m_Name) == 0) {
                    m_SubscribedSignal = true;
                    break;
                }
            }
        }

        df = new DecimalFormat();
        df.setMinimumFractionDigits(m_Decimals);
        df.setMaximumFractionDigits(m_Decimals);
        df.setGroupingUsed(false);
        df_precision = new DecimalFormat();
        df_precision.setGroupingUsed(false);

        stringBuilder = new StringBuilder();

        // m_Context must be assigned before the preference reads below, all of which go through
        // it.
        m_Context = trader.getContext();

        // Loads the persisted alert settings for this name into their cached fields; each getter
        // both stores and returns the value.
        more_price = getMorePrice(m_Name);
        less_price = getLessPrice(m_Name);
        check_more_price = getCheckMorePrice(m_Name);
        check_less_price = getCheckLessPrice(m_Name);

        check_active = getCheckActive(m_Name);

        m_BidValue1 = getBidValue1(m_Name);
        m_BidValue2 = getBidValue2(m_Name);
        m_AskValue1 = getAskValue1(m_Name);
        m_AskValue2 = getAskValue2(m_Name);
        m_StateParam = getStateParam(m_Name);
        m_ModeSignal = getModeSignal(m_Name);

        check_active = getCheckActive(m_Name);
        m_ViewValue1 = getViewValue1(m_Name);
        m_ViewValue2 = getViewValue2(m_Name);

        // Caches the rendered alert text, e.g. "Bid<1.25" for mode 0 on the Bid side with value1
        // 1.25.
        formatSignalRaw = getSignalRow();

        // At this point m_Bid and m_Ask are 0 and m_PointWeight is 0.0, so startSignal skips
        // the check until a delta sets the decimals.
        startSignal(m_Context, m_Name);

    }

    /**
     * Lighter instance that loads only the preference-backed values for the given name; the m_Name
     * field, the Matrix, df_precision and the StringBuilder are left unset, and with m_Decimals at
     * 0 df prints whole numbers.
     */
    public Signal(String m_Name, Context m_Context) {
        this.m_Context = m_Context;
        m_BidValue1 = getBidValue1(m_Name);
        m_BidValue2 = getBidValue2(m_Name);
        m_AskValue1 = getAskValue1(m_Name);
        m_AskValue2 = getAskValue2(m_Name);
        m_StateParam = getStateParam(m_Name);
        m_ModeSignal = getModeSignal(m_Name);
        check_active = getCheckActive(m_Name);
        m_ViewValue1 = getViewValue1(m_Name);
        m_ViewValue2 = getViewValue2(m_Name);
        df = new DecimalFormat();
        df.setMinimumFractionDigits(m_Decimals);
        df.setMaximumFractionDigits(m_Decimals);
        df.setGroupingUsed(false);
    }

    /**
     * Must run before addSound and playSound, which use the pool, map and audio manager created
     * here; the pool plays up to four streams at once on the ring stream.
     */
    public void initSounds(Context theContext) {
        m_Context = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Maps a caller-chosen index to the pool's sample id for the raw resource SoundID; reusing an
     * index replaces the earlier mapping.
     */
    public void addSound(int Index, int SoundID) {
        mSoundPoolMap.put(Index, mSoundPool.load(m_Context, SoundID, 1));
    }

    /**
     * Plays at the ring stream's current volume level with priority 1, no loop and normal rate. An
     * index never passed to addSound makes the map return null, which throws NullPointerException
     * on unboxing.
     */
    public void playSound(int index) {
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
    }


    /**
     * Returns the text from formatModeSignal, or a fixed placeholder saying the parameters are not
     * set when that is null, and stores the result in formatSignalRaw as well.
     */
    public String getSignalRow() {
        formatSignalRaw = null;

        // formatModeSignal runs twice here, and each run re-reads the preferences.
        if (formatModeSignal() != null) {
            formatSignalRaw = formatModeSignal();
        } else {
            formatSignalRaw = "параметры не установлены";
        }

        return formatSignalRaw;
    }

    /**
     * Формируем текстовое представление сигнала для текущего режима  с учетом параметров по инструменту bid/ask
     */
    String formatModeSignal() {

        // Stays null when the side is neither Bid nor Ask, the mode is outside 0..2, or a needed
        // threshold is null.
        String s5 = null;
        String viewValue1 = getViewValue1(m_Name); //ViewValue1
        String viewValue2 = getViewValue2(m_Name); //ViewValue2

        int mode = 0;
        mode = getModeSignal(m_Name);

        // Mode 0 renders "side<value1", mode 1 "side>value1", mode 2 "value1<side<value2"; for
        // example mode 2, Bid, values 1.20 and 1.30 gives "1.20<Bid<1.30".
        if (this.formatStateSignal() != null) {
            if (mode == 0 && viewValue1 != null) {
                s5 = formatStateSignal() + "<" + viewValue1;
            } else if (mode == 1 && viewValue1 != null) {
                s5 = formatStateSignal() + ">" + viewValue1;
            } else if (mode == 2 && viewValue1 != null && viewValue2 != null) {
                s5 = viewValue1 + "<" + formatStateSignal() + "<" + viewValue2;
            }
        }

        return s5;
    }

    /**
     * Текстовое представление параметра сигнала: Bid или Ask
     */
    String formatStateSignal() {

        String stateRow = null;

        // State 0 maps to "Bid" and 1 to "Ask"; any other stored value gives null, which
        // formatModeSignal passes on as null.
        int state = getStateParam(m_Name);

        if (state == 0) {
            stateRow = "Bid";
        }
        if (state == 1) {
            stateRow = "Ask";
        }

        return stateRow;
    }

    /**
     * Re-reads the descriptive fields from the saved map and the alert settings from preferences;
     * it requires the map constructor, since m_Saved is null otherwise.
     */
    public void update() {
        // m_Decimals is assigned directly here, so m_PointWeight and df keep whatever the last
        // setDecimals call set.
        this.m_Decimals = Integer.parseInt(this.m_Saved.get("decimals"));
        this.m_GroupName = this.m_Saved.get("group");
        this.m_Description = this.m_Saved.get("description");
        this.m_DisplayName = this.m_Saved.get("displayName");
        this.m_IsObsolete = Boolean.parseBoolean(this.m_Saved.get("isObsolete"));
        this.m_Deliverable = Boolean.parseBoolean(this.m_Saved.get("isDeliverable"));


        // As in the constructor, this only ever sets the flag to true; clearing it is left to
        // setSubscribedSignal.
        Set<String> set = trader.getSavedStateSignal().getSubscribedSignal();
        if (set != null) {
            for (String strHelp : set) {
                if (strHelp.compareTo(m_Name) == 0) {
                    m_SubscribedSignal = true;
                    break;
                }
            }
        }

        more_price = getMorePrice(m_Name);
        less_price = getLessPrice(m_Name);
        check_more_price = getCheckMorePrice(m_Name);
        check_less_price = getCheckLessPrice(m_Name);

        check_active = getCheckActive(m_Name);

    }

    /**
     * Empties the matrix only; quote fields and preferences are untouched.
     */
    public void init() {
        m_Matrix.clear();
    }

    public int getIndex() {
        return this.m_Index;
    }

    public void setIndex(int value) {
        this.m_Index = value;
    }

    public boolean isDirty() {
        return m_Dirty;
    }

    public void setDirty(boolean m_Dirty) {
        this.m_Dirty = m_Dirty;
    }

    public boolean isSubscribedSignal() {
        return this.m_SubscribedSignal;
    }

    /**
     * Turning the subscription off also clears m_ActiveSignal, while turning it on leaves the
     * active flag as it was; returns the new subscription flag.
     */
    public boolean setSubscribedSignal(Object objClass, boolean boolValue) {
        this.m_SubscribedSignal = boolValue;
        if (!m_SubscribedSignal)
            m_ActiveSignal = boolValue;

        return this.m_SubscribedSignal;
    }

    public boolean isActualSignal() {
        return this.m_ActualSignal;
    }

    public void setActualSignal(boolean value) {

        this.m_ActualSignal = value;
    }

    public String getName() {
        return this.m_Name;
    }

    public void setName(String value) {
        m_Name = value;
    }

    /**
     * Falls back to the raw name when the display name is null or empty.
     */
    public String displayName() {
        return ((m_DisplayName == null) || (m_DisplayName.length() == 0)) ? m_Name : m_DisplayName;
    }

    public String getGroupName() {
        return this.m_GroupName;
    }

    public String getDescription() {
        return this.m_Description;
    }

    public int getDecimals() {
        return this.m_Decimals;
    }

    /**
     * Keeps the point weight and the main formatter in step with the decimals: 5 decimals gives
     * m_PointWeight 0.00001 and df prints exactly five fraction digits.
     */
    public void setDecimals(int value) {
        m_Decimals = value;
        m_PointWeight = Math.pow(10D, -m_Decimals);
        df.setMinimumFractionDigits(m_Decimals);
        df.setMaximumFractionDigits(m_Decimals);
    }

    public double getPointWeight() {
        return this.m_PointWeight;
    }

    /**
     * m_Bid is in integer points; with 5 decimals a bid of 123456 becomes 1.23456. Returns 0.0
     * until setDecimals has run, since m_PointWeight starts at 0.
     */
    public double getDoubleBid() {
        doubleBid = m_Bid;
        return doubleBid * m_PointWeight;
    }

    public double getDoubleAsk() {
        doubleAsk = m_Ask;
        return doubleAsk * m_PointWeight;
    }

    public boolean isActiveSignal() {
        return this.m_ActiveSignal;
    }

    public int getBid() {
        return this.m_Bid;
    }

    public int getAsk() {
        return this.m_Ask;
    }

    public long getVolume() {
        return this.m_Volume;
    }

    public Object getTag() {
        return this.m_Tag;
    }

    public void setTag(Object m_Tag) {
        this.m_Tag = m_Tag;
    }

    public boolean IsObsolete() {
        return m_IsObsolete;
    }

    public boolean isDeliverable() {
        return this.m_Deliverable;
    }

    public Matrix getMatrix() {
        return this.m_Matrix;
    }

    /**
     * Applies a partial quote update: each attribute id is optional, and an absent one leaves the
     * current value. Decimals go through setDecimals so the weight and formatter change with them;
     * bid, ask and volume are stored as raw points, and afterwards the same packet goes to the
     * matrix.
     */
    public void applyDelta(PacketNode packetNode) {
        NodeAttribute att;
        att = packetNode.getAttributes().getNodeAttribute(0x01);
        if (att != null)
            setName((String) att.getValue());
        att = packetNode.getAttributes().getNodeAttribute(0x02);
        // The attribute value must be an Integer, or the cast throws ClassCastException.
        if (att != null)
            setDecimals((Integer) ((Integer) att.getValue()).intValue());
        att = packetNode.getAttributes().getNodeAttribute(0x04);
        if (att != null) {
            m_Ask = ((Integer) ((Integer) att.getValue()).intValue());
        }

        att = packetNode.getAttributes().getNodeAttribute(0x07);
        if (att != null)
            m_ActiveSignal = ((Boolean) ((Boolean) att.getValue()).booleanValue());
        att = packetNode.getAttributes().getNodeAttribute(0x08);
        if (att != null)
            m_ActualSignal = ((Boolean) ((Boolean) att.getValue()).booleanValue());
        att = packetNode.getAttributes().getNodeAttribute(0x0D);
        if (att != null) {
            m_Bid = ((Integer) ((Integer) att.getValue()).intValue());
        }

        att = packetNode.getAttributes().getNodeAttribute(0x17);
        // The int volume is widened into the long field.
        if (att != null)
            m_Volume = ((Integer) att.getValue()).intValue();
        // Runs after the signal's own fields are updated, with the same packet.
        m_Matrix.applyDelta(packetNode);
    }

    /**
     * Scales raw points by the point weight and formats with the signal's decimals: with 4
     * decimals, 12340 gives "1.2340".
     */
    public String formatValue(double value) {
        double newValue = value * m_PointWeight;
        return df.format(newValue);
    }

    /**
     * Scales like formatValue but with an explicit digit count: with 4 decimals, value 12340 and
     * decimals 2 gives 1.234 formatted as "1.23". df_precision is shared, so its digits are set on
     * every call.
     */
    public String formatValue(double value, int decimals) {
        double newValue = value * m_PointWeight;
        df_precision.setMinimumFractionDigits(decimals);
        df_precision.setMaximumFractionDigits(decimals);
        return df_precision.format(newValue);
    }

    /**
     * Prefixes "+" only for positive values; zero gets no sign and negatives keep the formatter's
     * minus, so with 2 decimals 12 gives "+0.12" and -12 gives "-0.12". The builder is reused
     * across calls and cleared first.
     */
    public String formatSignedValue(double value) {
        stringBuilder.delete(0, stringBuilder.length());
        if (value > 0D)
            stringBuilder.append("+");
        stringBuilder.append(formatValue(value));
        return stringBuilder.toString();
    }

    public String formatSignedValue(double value, int decimals) {
        stringBuilder.delete(0, stringBuilder.length());
        if (value > 0D)
            stringBuilder.append("+");
        stringBuilder.append(formatValue(value, decimals));
        return stringBuilder.toString();
    }

    /**
     * Unlike formatSignedValue, the value is not scaled by the point weight: 0.5 with 2 decimals
     * gives "+0.50".
     */
    public String formatSignedPrecision(double value, int decimals) {
        stringBuilder.delete(0, stringBuilder.length());
        if (value > 0D)
            stringBuilder.append("+");
        df_precision.setMinimumFractionDigits(decimals);
        df_precision.setMaximumFractionDigits(decimals);
        stringBuilder.append(df_precision.format(value));
        return stringBuilder.toString();
    }


    /**
     * Parses the stored text as an int; text that is not an integer throws NumberFormatException,
     * and a null name returns the last cached value without reading.
     */
    public int getMorePrice(String name) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            more_price = Integer.parseInt(settings.getString("Signal.more_price." + name, "0"));
        }
        return more_price;
    }

    /**
     * All per-signal settings live in "CybeRoPrefs" under "Signal.<setting>.<name>". commit
     * writes synchronously before returning.
     */
    public void setMorePrice(String signal_name, String text) {
        // Any text is stored as given; getMorePrice later parses it as an int.
        if (signal_name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Signal.more_price." + signal_name, text);
            editor.commit();
        }
    }

    public int getLessPrice(String name) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            less_price = Integer.parseInt(settings.getString("Signal.less_price." + name, "0"));
        }
        return less_price;
    }

    public void setLessPrice(String signal_name, String text) {
        if (signal_name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Signal.less_price." + signal_name, text);
            editor.commit();
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean getCheckMorePrice(String name) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            check_more_price = settings.getBoolean("Signal.check_more_price." + name, true);
        }
        return check_more_price;
    }

    public void setCheckMorePrice(String name, boolean bool) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("Signal.check_more_price." + name, bool);
            editor.commit();
        }
    }

    public boolean getCheckLessPrice(String name) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            check_less_price = settings.getBoolean("Signal.check_less_price." + name, true);
        }
        return check_less_price;
    }

    public void setCheckLessPrice(String name, boolean bool) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("Signal.check_less_price." + name, bool);
            editor.commit();
        }
    }

    /**
     * Defaults to false, so an alert stays disarmed until setCheckActive stores true; startSignal
     * stores false again after it fires.
     */
    public boolean getCheckActive(String name) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            check_active = settings.getBoolean("Signal.check_active." + name, false);
        }
        return check_active;
    }

    public void setCheckActive(String name, boolean bool) {
        if (name != null) {
            SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("Signal.check_active." + name, bool);
            editor.commit();
        }
    }

    public Context getContext() {
        return m_Context;
    }

    public boolean getStateBid() {
        return m_StateBid;
    }

    public void setStateBid(boolean bool) {
        m_StateBid = bool;

    }

    public boolean getStateAsk() {
        return m_StateAsk;
    }

    public void setStateAsk(boolean bool) {
        m_StateAsk = bool;
    }

    /**
     * The cached field changes only for 0 (Bid) or 1 (Ask), but the raw param is persisted
     * whatever it is, and formatStateSignal then yields null for other values.
     */
    public void setStateParam(String name, int param) {

        if (param == 0) m_StateParam = 0;
        if (param == 1) m_StateParam = 1;

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Signal.StateParam." + name, param);
        editor.commit();
    }

    /**
     * Has no null-name guard, unlike the price getters; a null name reads the key ending in
     * "null". Defaults to 0, the Bid side.
     */
    public int getStateParam(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_StateParam = settings.getInt("Signal.StateParam." + name, 0);
        return m_StateParam;
    }

    /**
     * Mode 0 means below value1, 1 above value1, 2 strictly between value1 and value2; only these
     * update the field, while any param is persisted.
     */
    public void setModeSignal(String name, int param) {

        if (param == 0) m_ModeSignal = 0;
        else if (param == 1) m_ModeSignal = 1;
        else if (param == 2) m_ModeSignal = 2;


        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Signal.Mode." + name, param);
        editor.commit();
    }

    /**
     * Defaults to mode 0 when nothing is stored.
     */
    public int getModeSignal(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_ModeSignal = settings.getInt("Signal.Mode." + name, 0);
        return m_ModeSignal;
    }

    /**
     * The Ask and Bid value setters write threshold text unparsed; startSignal later reads it with
     * Double.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public void setAskValue2(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.AskValue2." + name, param);
        editor.commit();
    }

    /**
     * The Text* keys are separate from the value keys; startSignal and formatModeSignal read only
     * the value keys.
     */
    public void setTextAskValue2(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.TextAskValue2." + name, param);
        editor.commit();
    }

    public void setAskValue1(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.AskValue1." + name, param);
        editor.commit();

    }

    public void setTextAskValue1(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.TextAskValue1." + name, param);
        editor.commit();

    }

    public void setBidValue1(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.BidValue1." + name, param);
        editor.commit();
    }

    public void setTextBidValue1(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.TextBidValue1." + name, param);
        editor.commit();
    }

    public void setBidValue2(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.BidValue2." + name, param);
        editor.commit();
    }

    public void setTextBidValue2(String name, String param) {

        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Signal.TextBidValue2." + name, param);
        editor.commit();
    }

    /**
     * Picks the Bid or Ask threshold by the stored side; for any other side the previous cached
     * value is returned unchanged.
     */
    public String getViewValue1(String name) {
        if (getStateParam(name) == 0) m_ViewValue1 = getBidValue1(name);
        if (getStateParam(name) == 1) m_ViewValue1 = getAskValue1(name);
        return m_ViewValue1;
    }

    public String getViewValue2(String name) {

        if (getStateParam(name) == 0) m_ViewValue2 = getBidValue2(name);
        if (getStateParam(name) == 1) m_ViewValue2 = getAskValue2(name);
        return m_ViewValue2;
    }


    // Устанавливаем value в зависимости от параметра bid/ask
    public void setViewValue1(String name, String textValue) {

        // The side is read from preferences, so setStateParam must run first for the value to land
        // under the intended key.
        if (getStateParam(name) == 0) {
            setBidValue1(name, textValue);
        }

        if (getStateParam(name) == 1) {
            setAskValue1(name, textValue);
        }
    }

    // Устанавливаем value2 в зависимости от режима
    public void setViewValue2(String name, String textValue) {

        // Writes value2 only when the stored mode is 2; in other modes the call stores nothing, so
        // setModeSignal must come first.
        if (getModeSignal(name) == 2) {
            if (getStateParam(name) == 0) {
                setBidValue2(name, textValue);

            }
            if (getStateParam(name) == 1) {
                setAskValue2(name, textValue);

            }
        }
    }

    /**
     * Each threshold getter returns the text "0" when its key is missing.
     */
    public String getTextAskValue1(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_TextAskValue1 = settings.getString("Signal.TextAskValue1." + name, "0");
        return m_TextAskValue1;
    }

    public String getAskValue1(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_AskValue1 = settings.getString("Signal.AskValue1." + name, "0");
        return m_AskValue1;
    }

    public String getAskValue2(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_AskValue2 = settings.getString("Signal.AskValue2." + name, "0");
        return m_AskValue2;
    }

    public String getTextAskValue2(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_TextAskValue2 = settings.getString("Signal.TextAskValue2." + name, "0");
        return m_TextAskValue2;
    }

    public String getBidValue1(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_BidValue1 = settings.getString("Signal.BidValue1." + name, "0");
        return m_BidValue1;
    }

    public String getTextBidValue1(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_TextBidValue1 = settings.getString("Signal.TextBidValue1." + name, "0");
        return m_TextBidValue1;
    }

    public String getBidValue2(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_BidValue2 = settings.getString("Signal.BidValue2." + name, "0");
        return m_BidValue2;
    }

    public String getTextBidValue2(String name) {
        SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", 0);
        m_TextBidValue2 = settings.getString("Signal.TextBidValue2." + name, "0");
        return m_TextBidValue2;
    }

    /**
     * Records the instrument name under "signal_name" in the shared preferences, then posts an
     * auto-cancelling notification whose tap opens SignalParams.
     */
    public void sendNotification(Context context, String text, String instrument_name) {

        SharedPreferences settings = context.getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("signal_name", instrument_name);
        editor.commit();

        Intent notificationIntent = new Intent(context, SignalParams.class);
        // With request code 0 and no flags, repeated calls reuse a matching existing PendingIntent
        // rather than creating a new one.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setSmallIcon(R.drawable.line_chart);
        // Ticker and title strings come from m_Context, while the builder, preferences and manager
        // use the context argument.
        builder.setTicker(m_Context.getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(m_Context.getString(R.string.app_name));
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);

        Notification mNotification = builder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means a new alert for any signal replaces the one already shown.
        mNotificationManager.notify(1, mNotification);
    }

    /**
     * Checks the current quote against the stored alert once; nothing happens unless the alert is
     * armed and decimals are known. On a match it shows a Toast, disarms the alert so it fires
     * once, plays the ring sound and posts a notification.
     */
    public void startSignal(final Context context, final String name) {
        // Signals new to the client are built on the network thread, which has no Looper for the
        // Toast: there the check runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The reposted call runs later with the values current at that time, and this call
            // returns without checking.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    startSignal(context, name);
                }
            });
            return;
        }

        final boolean active = getCheckActive(name);
        // m_PointWeight is 0 until setDecimals runs, which keeps unscaled zero prices from being
        // compared.
        if (active && m_PointWeight != 0D) {
            final double actual_ask = getDoubleAsk();
            final double actual_bid = getDoubleBid();

            // Thresholds are parsed with Double.valueOf, and non-numeric text throws
            // NumberFormatException out of this method. bid_more holds value1 and bid_less value2;
            // on the Ask side ask_less holds value1 and ask_more value2.
            final double bid_more = Double.valueOf(getBidValue1(name));
            final double bid_less = Double.valueOf(getBidValue2(name));
            final double ask_more = Double.valueOf(getAskValue2(name));
            final double ask_less = Double.valueOf(getAskValue1(name));

            final int modesignal = getModeSignal(name);
            final int StateSignal = getStateParam(name);

            // Mode 0 fires when the chosen price is strictly below value1: on the Bid side with
            // value1 1.2500, a bid of 1.2499 fires and 1.2500 does not.
            if (modesignal == 0) {

                if (StateSignal == 0) {
                    if (actual_bid < bid_more) {

                        final String res = String.format(m_Context.getResources().getString(R.string.signal_bid_less), m_DisplayName, getBidValue1(name));
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                        setCheckActive(name, false);
                        // The previous player is released before a new one is created, so only one
                        // alert sound is held at a time.
                        if (mp != null) mp.release();
                        mp = MediaPlayer.create(m_Context, R.raw.fallbackring);
                        mp.start();
                        sendNotification(context, res, name);

                    }
                }

                if (StateSignal == 1) {
                    if (actual_ask < ask_less) {
                        final String res = String.format(m_Context.getResources().getString(R.string.signal_ask_less), m_DisplayName, getAskValue1(name));
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                        setCheckActive(name, false);
                        if (mp != null) mp.release();
                        mp = MediaPlayer.create(m_Context, R.raw.fallbackring);
                        mp.start();
                        sendNotification(context, res, name);
                    }
                }
            } else if (modesignal == 1) {

                // Mode 1 fires when the chosen price is strictly above value1.
                if (StateSignal == 0) {
                    if (actual_bid > bid_more) {
                        final String res = String.format(m_Context.getResources().getString(R.string.signal_bid_more), m_DisplayName, getBidValue1(name));
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                        setCheckActive(name, false);
                        if (mp != null) mp.release();
                        mp = MediaPlayer.create(m_Context, R.raw.fallbackring);
                        mp.start();
                        sendNotification(context, res, name);
                    }
                }

                if (StateSignal == 1) {
                    if (actual_ask > ask_less) {
                        final String res = String.format(m_Context.getResources().getString(R.string.signal_ask_more), m_DisplayName, getAskValue1(name));
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                        setCheckActive(name, false);
                        if (mp != null) mp.release();
                        mp = MediaPlayer.create(m_Context, R.raw.fallbackring);
                        mp.start();
                        sendNotification(context, res, name);

                    }
                }
            } else if (modesignal == 2) {

                // Mode 2 fires only strictly inside the range: value1 1.20 and value2 1.30 fire
                // for 1.25 but not for 1.20 or 1.30; if value1 is not below value2 it can never
                // fire.
                if (StateSignal == 0) {
                    if (bid_more < actual_bid && bid_less > actual_bid) {

                        // Interval messages carry the rendered range text from formatModeSignal
                        // rather than a single threshold.
                        final String res = String.format(m_Context.getResources().getString(R.string.signal_bid_interval), m_DisplayName, formatModeSignal());
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                        setCheckActive(name, false);
                        if (mp != null) mp.release();
                        mp = MediaPlayer.create(m_Context, R.raw.fallbackring);
                        mp.start();
                        sendNotification(context, res, name);

                    }
                }

                if (StateSignal == 1) {
                    if (ask_less < actual_ask && ask_more > actual_ask) {
                        final String res = String.format(m_Context.getResources().getString(R.string.signal_ask_interval), m_DisplayName, formatModeSignal());
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                        setCheckActive(name, false);
                        if (mp != null) mp.release();
                        mp = MediaPlayer.create(m_Context, R.raw.fallbackring);
                        mp.start();
                        sendNotification(context, res, name);
                    }
                }
            }
        }
    }

    /**
     * Stops the current alert sound but keeps the player; startSignal releases it before the next
     * alert.
     */
    public void stopSound() {

        if (mp != null) {
            mp.stop();

        }
    }

    /**
     * Last text produced by getSignalRow.
     */
    String formatSignalRaw;
    private String m_TextBidValue1;
    private String m_TextBidValue2;
    private String m_TextAskValue1;
    private String m_TextAskValue2;
    /**
     * Cached Bid or Ask thresholds chosen by the side setting; each getter overwrites them.
     */
    private String m_ViewValue1;
    private String m_ViewValue2;
    private String m_BidValue1;
    private String m_BidValue2;
    private String m_AskValue1;
    private String m_AskValue2;
    private Data trader;
    private Map<String, String> m_Saved;
    /**
     * Starts true for a new signal.
     */
    private boolean m_Dirty = true;
    /**
     * Stays -1 until setIndex assigns a position.
     */
    private int m_Index = -1;
    private boolean m_SubscribedSignal = false;
    private boolean m_ActiveSignal = false;
    private boolean m_ActualSignal = false;
    private String m_Name;
    private String m_DisplayName;
    private String m_GroupName;
    private String m_Description;
    private int m_Decimals;
    /**
     * 10 to the power of minus m_Decimals; 0 until setDecimals runs.
     */
    private double m_PointWeight;
    /**
     * Quote prices in integer points, scaled by m_PointWeight for display and comparison.
     */
    private int m_Bid;
    private int m_Ask;
    private long m_Volume;
    private Object m_Tag;
    private boolean m_IsObsolete;
    private boolean m_Deliverable;
    private Matrix m_Matrix;
    private DecimalFormat df;
    private DecimalFormat df_precision;
    private StringBuilder stringBuilder;
    private int more_price;
    private int less_price;
    private boolean check_more_price;
    private boolean check_less_price;
    private boolean check_active;
    private boolean m_StateBid;
    private boolean m_StateAsk;
    /**
     * Public, and overwritten on every getModeSignal call and on setModeSignal for modes 0 to 2.
     */
    public int m_ModeSignal;
    private int m_StateParam;
    private Context m_Context;
    private double doubleAsk;
    private double doubleBid;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private NotificationManager mNotificationManager;
    /**
     * The single player for the alert ring, replaced each time an alert fires.
     */
    private MediaPlayer mp;
}
