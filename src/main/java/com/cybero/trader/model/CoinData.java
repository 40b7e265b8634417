/*
 * Holds one coin's descriptive text fields, three prices and a thumbnail bitmap. updateFrom fills
 * most of them from a JSON object. Most setters are private, so those text fields change only
 * through updateFrom. ID, name, description, the prices and the bitmap also have public setters.
 * The static formatPrice turns a price into display text or a caller-given placeholder.
 */
package com.cybero.trader.model;

import android.graphics.Bitmap;
import android.text.Html;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinData {
	private int    ID;
	private String Name;
	private String Description;
	private String ObverseDescription;
	private String ReverseDescription;
	private String Certificate;
	private String Country;
	private String Diameter;
	private String Thickness;
	private String Copies;
	private String Denomination;
	private String Year;
	private String Weight;
	private String Metal;
	private String MetalWeight;
	private String Sample;
	private String Quality;
	private String Packing;
	private String Href;
	private String Thumbnail;
	/**
	 * updateFrom never sets the bitmap; only setThumbnailBitmap does, apart from the Thumbnail
	 * string that comes from "thumb".
	 */
	private Bitmap ThumbnailBitmap;
	private double Price;
	private double ClubPrice;
	private double PriceBack;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
	
	public String getObverseDescription() {
		return ObverseDescription;
	}

	private void setObverseDescription(String obverseDescription) {
		ObverseDescription = obverseDescription;
	}
	
	public String getReverseDescription() {
		return ReverseDescription;
	}

	private void setReverseDescription(String reverseDescription) {
		ReverseDescription = reverseDescription;
	}

	public String getMetalName() {
		return Metal;
	}

	private void setMetalName(String metal) {
		Metal = metal;
	}

	public String getSampleName() {
		return Sample;
	}

	private void setSampleName(String sample) {
		Sample = sample;
	}
	
	public String getCountryName() {
		return Country;
	}

	private void setCountryName(String country) {
		Country = country;
	}
	
	public String getQualityName() {
		return Quality;
	}

	private void setQualityName(String quality) {
		Quality = quality;
	}
	
	public String getPackingName() {
		return Packing;
	}

	private void setPackingName(String packing) {
		Packing = packing;
	}
	
	public String getThumbnail() {
		return Thumbnail;
	}

	private void setThumbnail(String thumb) {
		Thumbnail = thumb;
	}
	
	public Bitmap getThumbnailBitmap() {
		return ThumbnailBitmap;
	}

	public void setThumbnailBitmap(Bitmap bitmap) {
		ThumbnailBitmap = bitmap;
	}

	public String getTotalWeight() {
		return Weight;
	}

	private void setTotalWeight(String weight) {
		Weight = weight;
	}
	
	public String getMetalWeight() {
		return MetalWeight;
	}

	private void setMetalWeight(String metalWeight) {
		MetalWeight = metalWeight;
	}
	
	public String getCertificate() {
		return Certificate;
	}

	/**
	 * Only the exact string "0" is replaced by a fixed placeholder text. Any other value,
	 * including an empty string, is stored as given.
	 */
	private void setCertificate(String certificate) {
		if ("0".equals(certificate)) {
			this.Certificate = "\u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445";
		}
		else {
			this.Certificate = certificate;
		}
	}	

	public String getDiameter() {
		return Diameter;
	}

	private void setDiameter(String diameter) {
		Diameter = diameter;
	}	

	public String getThickness() {
		return Thickness;
	}

	private void setThickness(String thickness) {
		Thickness = thickness;
	}

	public String getCopies() {
		return Copies;
	}

	/**
	 * Same rule as setCertificate: "0" becomes the placeholder text, and anything else is kept.
	 */
	private void setCopies(String copies) {
		if ("0".equals(copies)) {
			this.Copies = "\u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445";
		}
		else {
			this.Copies = copies;
		}
	}	

	public String getDenomination() {
		return Denomination;
	}

	private void setDenomination(String denomination) {
		Denomination = denomination;
	}
	
	public String getYear() {
		return Year;
	}

	private void setYear(String year) {
		Year = year;
	}
	
	public String getHref() {
		return Href;
	}

	private void setHref(String href) {
		Href = href;
	}
	
	public double getPrice() {
		return Price;
	}

	public void setPrice(double val) {
		Price = val;
	}
	
	public double getClubPrice() {
		return ClubPrice;
	}

	public void setClubPrice(double val) {
		ClubPrice = val;
	}

	public double getPriceBack() {
		return PriceBack;
	}

	public void setPriceBack(double val) {
		PriceBack = val;
	}

	/**
	 * productid and name are read with getInt and getString, which throw JSONException when the
	 * value is missing or cannot be converted. The catch then prints the trace and leaves the
	 * fields it had not reached unchanged. The optional fields become "" when missing.
	 */
	public void updateFrom(JSONObject jsonCoin) {		
        try {
			setID(jsonCoin.getInt("productid"));
			// Html.fromHtml turns any markup or entities in the name into plain text before it is
			// stored.
			setName(Html.fromHtml(jsonCoin.getString("name")).toString());
            setDescription(jsonCoin.optString("description"));
            setObverseDescription(jsonCoin.optString("description_obverse"));
            setReverseDescription(jsonCoin.optString("description_reverse"));
            setMetalName(jsonCoin.optString("metal_name"));
            setSampleName(jsonCoin.optString("sample_name"));
            setCountryName(jsonCoin.optString("country_name"));
            setQualityName(jsonCoin.optString("quality_name"));
            setPackingName(jsonCoin.optString("packing_name"));
            setThumbnail(jsonCoin.optString("thumb"));
            setTotalWeight(jsonCoin.optString("zmd_weight"));
            setMetalWeight(jsonCoin.optString("zmd_k_g"));
            setCertificate(jsonCoin.optString("zmd_certificate"));
            setDiameter(jsonCoin.optString("zmd_diameter"));
            setThickness(jsonCoin.optString("zmd_thickness"));
            setCopies(jsonCoin.optString("zmd_copies"));
            setDenomination(jsonCoin.optString("zmd_par"));
            setYear(jsonCoin.optString("zmd_year"));
            setHref(jsonCoin.optString("href"));
            // optDouble gives NaN for a missing price. NaN is not equal to 0, so formatPrice hands
            // it to the formatter instead of returning emptyStr.
            setPrice(jsonCoin.optDouble("price"));
            setClubPrice(jsonCoin.optDouble("price_club"));
            setPriceBack(jsonCoin.optDouble("price_buyout"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * The pattern "#0.00" keeps at least one integer digit and exactly two decimals: 5 gives
	 * "5.00", 0.5 gives "0.50" and 1234.567 gives "1234.57". Separators follow the default locale.
	 */
	private static final DecimalFormat fmt = new DecimalFormat("#0.00");
	
	/**
	 * Only an exact zero yields emptyStr, so a zero price shows the caller's placeholder instead
	 * of "0.00".
	 */
	public static String formatPrice(double val, String emptyStr) {
		if (val != 0)
			return fmt.format(val);
		return emptyStr;
	}

}
