/*
 * Turns a translation response, given as a JSON string, a JSONObject or a parcel, into a main
 * translation, a list of meanings, source and target keys, and attribution details. Every
 * constructor funnels into parseJSONObject. The string and parcel paths first parse the text and
 * silently drop invalid JSON, which leaves every field unset. Parcelling writes only the raw
 * response, and the parcel constructor re-parses it, so everything else is rebuilt from that text.
 */
package com.privelio.itranslate.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.privelio.itranslate.app.widgets.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a translation from the iTranslate API
 * 
 */
public class Translation implements Parcelable {

	public enum Provider {
		MICROSOFT,
		GOOGLE,
		NONE
	}

	private Provider mProvider;
	private String mProviderLink;
	private boolean mShowContribution;

	private String mSource;
	private String mTarget;

	private MainTranslation mMaintranslation;
	private ArrayList<Meaning> mMeanings;
	
	private String mResponse;
	
	/**
	 * Creates a new translation based on a JSON response string.
	 * 
	 * @param response
	 */
	public Translation(String response) {
		super();
		this.parseJSONString(response);
	}

    /**
     * Creates a new translation based on a JSON response.
     *
     * @param response And translation in JSONObject format.
     */
    public Translation(JSONObject response) {
        super();
		this.parseJSONObject(response);
    }
	
	private void parseJSONString (String response) {
		try {
			JSONObject obj = new JSONObject(response);
			this.parseJSONObject(obj);
		} catch (Exception e) {
		}
	}

    private void parseJSONObject (JSONObject obj) {
        JSONObject mainObj;
        try {
            // Stored first, so the raw response survives even if the required parts below fail to
            // parse.
            this.mResponse = obj.toString();

            // maintranslation, meanings, source and target are required: any exception here
            // returns early and leaves the remaining fields, including mProvider, null.
            mainObj = obj.getJSONObject("maintranslation");
            this.mMaintranslation = new MainTranslation(mainObj);

            JSONArray meaningsArr = obj.getJSONArray("meanings");
            ArrayList<Meaning> meanings = new ArrayList<Meaning>();
            JSONObject aObj;
            Meaning aMeaning;
            for (int i = 0; i < meaningsArr.length(); i++) {
                aObj = meaningsArr.getJSONObject(i);
                aMeaning = new Meaning(aObj);
                if (aMeaning != null) {
                    meanings.add(aMeaning);
                }
            }
            this.mMeanings = meanings;

            this.mSource = JsonUtils.getString(obj, "source");
            this.mTarget = JsonUtils.getString(obj, "target");
            // Default when no known attribution is found; the optional block below may override
            // it.
            mProvider = Provider.NONE;
        } catch (Exception e) {
			return;
        }

        try {
            // Optional attribution: a failure here, including a cast error, ends this block but
            // keeps values already assigned.
            JSONObject attributionObj = (JSONObject) JsonUtils.getObject(mainObj, "attribution");
            String attrName = JsonUtils.getString(attributionObj, "provider");
            if (attrName != null) {
                // Only these two exact strings map to a provider; any other name keeps NONE.
                if (attrName.equals("microsoft")) {
                    mProvider = Provider.MICROSOFT;
                }
                else if (attrName.equals("googlev2")) {
                    mProvider = Provider.GOOGLE;
                }
            }

            mProviderLink = JsonUtils.getString(attributionObj, "link");

            JSONObject contributionObj = (JSONObject) JsonUtils.getObject(obj, "contribution");
            // If the contribution block fails, mShowContribution keeps its default of false.
            mShowContribution = JsonUtils.getBoolean(contributionObj, "display");


        } catch (Exception e) {
        }
    }

	public Provider getProvider() {
		return mProvider;
	}

	public String getProviderLink() {
		return mProviderLink;
	}

	public boolean showContribution() {
		return mShowContribution;
	}

	public String getSource() {
		return mSource;
	}

	public String getTarget() {
		return mTarget;
	}

	public MainTranslation getMaintranslation () {
    	return this.mMaintranslation;
    }
	

	public ArrayList<Meaning> getMeanings() {
		return mMeanings;
	}

	public String getResponse () {
		return this.mResponse;
	}

	public static final Parcelable.Creator<Translation> CREATOR
			= new Parcelable.Creator<Translation>() {
		public Translation createFromParcel(Parcel in) {
			return new Translation(in);
		}

		public Translation[] newArray(int size) {
			return new Translation[size];
		}
	};

	/**
	 * The raw response is restored and parsed again, as by the String constructor.
	 */
	protected Translation (Parcel parcel) {
		this.mResponse = parcel.readString();
		this.parseJSONString(this.mResponse);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only the raw response is written; it is null when the string constructor received text
		// that is not valid JSON.
		parcel.writeString(this.mResponse);

	}
}
