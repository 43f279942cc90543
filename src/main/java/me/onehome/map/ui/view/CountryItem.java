/*
 * Holds one country with an id, a display name, a dialing code and a pinyin index key derived from
 * the name, and writes or reads these four values as JSON. The index key is what the list
 * comparator sorts by.
 */
package me.onehome.map.ui.view;

import me.onehome.map.utils.string.PinYin;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryItem implements ContactItemInterface{

    private int id;
    private String name;
    private String phonePrefixNum;

    public CountryItem() {

    }

    public CountryItem(int id, String name,String phonePrefixNum) {
        this.id = id;
        this.name = name;
        // The index key is computed here and in toJson; setName alone leaves it unchanged, so call
        // convertPyName after renaming.
        convertPyName(name);
        this.phonePrefixNum = phonePrefixNum;
    }

    @Override
    public String getItemForIndex() {
        return pyName;
    }

    @Override
    public String getPhonePrefixNum() {
        return phonePrefixNum;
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

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    public void setphonePrefixNum(String phonePrefixNum) {
        this.phonePrefixNum = phonePrefixNum;
    }

    private String pyName;

    public void convertPyName(String name){
        pyName=PinYin.getPinYin(name);
    }

    public String getphonePrefixNum() {
        return phonePrefixNum;
    }

    public String toJson() {
        // Recomputes the key from the current name so the written pyName matches the name written
        // beside it.
        pyName=PinYin.getPinYin(name);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("phonePrefixNum", phonePrefixNum);
            jsonObject.put("pyName", pyName);

        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned as a string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void fromJson(JSONObject jsonObject) {
        // Missing keys fall back to opt defaults instead of throwing, and pyName is read as stored
        // rather than recomputed from name.
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        phonePrefixNum = jsonObject.optString("phonePrefixNum");
        pyName = jsonObject.optString("pyName");
    }
}
