/*
 * Country row whose sort key, returned by getItemForIndex, is the pinyin of its name as computed
 * by PinYin.getPinYin. The item round-trips through JSON with toJson and fromJson. The no-argument
 * constructor leaves pyName null, and ContactItemComparator sorts a null key ahead of all others.
 */
package me.onehome.map.view;

import me.onehome.map.utils.string.PinYin;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryItem implements ContactItemInterface {
	private int id;
	private String name;
	private String pyName;
	private String phonePrefixNum;

	public CountryItem() {
	}

	public CountryItem(int id, String name, String phonePrefixNum) {
		this.id = id;
		this.name = name;
		// The key is computed once here. setName later does not refresh it, so call convertPyName
		// after renaming.
		convertPyName(name);
		this.phonePrefixNum=phonePrefixNum;
	}

	@Override
	public String getItemForIndex() {
		return this.pyName;
	}
	
	@Override
	public String getPhonePrefixNum() {
		return this.phonePrefixNum;
	}

	@Override
	public String getDisplayInfo() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPyName() {
		return pyName;
	}
	
	public void setPyName(String pyName){
	    this.pyName=pyName;
	}
	
	public void setphonePrefixNum(String phonePrefixNum) {
		this.phonePrefixNum = phonePrefixNum;
	}
	
	public void convertPyName(String name){
		pyName = PinYin.getPinYin(name);
	}
	
	public String getphonePrefixNum(){
	    return this.phonePrefixNum;
	}
	
	public String toJson(){
	    // pyName is recomputed from the current name before writing, so the stored key always
	    // matches the name being saved.
	    this.pyName=PinYin.getPinYin(this.name);
	    JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("phonePrefixNum", this.phonePrefixNum);
            jsonObject.put("pyName", this.pyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
	}
	
	/**
	 * optInt and optString give 0 and "" for missing keys. pyName is taken as stored and is not
	 * recomputed.
	 */
	public void fromJson(JSONObject jsonObject)
	{
	    this.id=jsonObject.optInt("id");
	    this.name=jsonObject.optString("name");
	    this.phonePrefixNum=jsonObject.optString("phonePrefixNum");
	    this.pyName=jsonObject.optString("pyName");
	}
}
