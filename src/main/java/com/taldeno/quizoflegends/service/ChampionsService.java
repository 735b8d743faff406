/*
 * Downloads the champion list from the static-data service and stores each champion in the local
 * QuizDatabase, with a scrambled name and two images, while showing progress on a TextView.
 * getLolChampionsFromService drives the flow. It fetches the champion map and then the current API
 * version. For each entry it asks the database whether the champion exists, and it downloads the
 * square image and the loading splash only for new records or when the stored version differs.
 * Network calls block the calling thread; only the text updates are posted to the UI thread.
 * Checked exceptions are printed and swallowed, so callers never see a failure.
 */
package com.taldeno.quizoflegends.service;

import android.app.Activity;
import android.widget.TextView;

import com.taldeno.quizoflegends.R;
import com.taldeno.quizoflegends.dao.QuizDatabase;
import com.taldeno.quizoflegends.entity.Champions;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data service's scheme and host and the image server's host are settings, the system
 * properties quiz.api.scheme, quiz.api.host and quiz.image.host; they default to the real servers.
 */
public class ChampionsService {

	/**
	 * Returns nothing. A URI, HTTP or JSON failure ends the loop early, and champions handled
	 * before that point stay saved.
	 */
	public void getLolChampionsFromService(final Activity context, final TextView textView) {

		final QuizDatabase db = new QuizDatabase(context);
		final List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("api_key",
				"YOUR_API_KEY"));
		String urlPath = "/api/lol/static-data/na/v1.2/champion";
		// getDisplayLanguage names the language in the default locale itself, so a Portuguese
		// device yields "português" and reads the br region path; every other language reads na.
		String name = Locale.getDefault().getDisplayLanguage();
		if ("português".equals(name))
			urlPath = "/api/lol/static-data/br/v1.2/champion";
		try {
			// Port 0 makes URIUtils leave the port out; the query carries only the api_key
			// parameter.
			URI uri = URIUtils.createURI(System.getProperty("quiz.api.scheme", "https"), System.getProperty("quiz.api.host", "global.api.pvp.net"), 0,
					urlPath, URLEncodedUtils.format(qparams, "UTF-8"), null);
			HttpGet httpget = new HttpGet(uri);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			HttpEntity entity = httpResponse.getEntity();
			String serviceResponse = EntityUtils.toString(entity, "UTF-8");
			// The "data" object maps each champion key to a champion object, which the Champions
			// constructor parses.
			JSONObject champsJSON = (new JSONObject(serviceResponse))
					.getJSONObject("data");
			Iterator<String> iterator = champsJSON.keys();
			// Fetched once before the loop and shared by every champion; an empty string means the
			// version call failed.
			String versionApi = getLolApiVersionFromService();

			while (iterator.hasNext()) {
				String key = iterator.next();
				final Champions champ = new Champions(
						champsJSON.getJSONObject(key));

				// A TextView may only be changed on the UI thread, so the message is posted there;
				// champ is final so the Runnable can capture it.
				context.runOnUiThread(new Runnable() {
					public void run() {
						textView.setText(getLoadingMessage(context,
								champ.getTitle()));
					}
				});

				// New champions get the scrambled name, images and version; the version only when
				// both images came, so that a failed download is tried again at the next load.
				// Existing ones are rewritten only when a version was fetched, it differs from the
				// stored one and both images came; their scrambled name is kept.
				Champions champion = db.verifyExistChampion(champ);
				boolean alreadyExist = false;
				boolean needUpdate = false;
				if (champion == null) {
					champ.setNameTeste(getLolChampionNameTeste(champ.getName()));
					champ.setImage(getLolChampionImage(champ.getKey(),
							versionApi));
					champ.setSplash(getLolChampionSplash(champ.getKey()));
					if (champ.getImage() != null && champ.getSplash() != null)
						champ.setVersionAPI(versionApi);
					db.saveChampion(champ, alreadyExist, needUpdate);
				} else {
					alreadyExist = true;
					if (versionApi.length() > 0 && !versionApi.equals(champion.getVersionAPI())) {
						needUpdate = true;
						champ.setImage(getLolChampionImage(champ.getKey(),
								versionApi));
						champ.setSplash(getLolChampionSplash(champ.getKey()));
						champ.setVersionAPI(versionApi);
						if (champ.getImage() != null && champ.getSplash() != null)
							db.saveChampion(champ, alreadyExist, needUpdate);
					}
				}

			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first element of the versions array, which the loader uses as the current
	 * version, or an empty string on any checked failure. It always queries the br path, whatever
	 * the locale.
	 */
	public String getLolApiVersionFromService() {

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		String version = "";
		qparams.add(new BasicNameValuePair("api_key",
				"YOUR_API_KEY"));
		try {
			URI uri = URIUtils.createURI(System.getProperty("quiz.api.scheme", "https"), System.getProperty("quiz.api.host", "global.api.pvp.net"), 0,
					"/api/lol/static-data/br/v1.2/versions",
					URLEncodedUtils.format(qparams, "UTF-8"), null);

			HttpGet httpget = new HttpGet(uri);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			HttpEntity entity = httpResponse.getEntity();

			String serviceResponse = EntityUtils.toString(entity, "UTF-8");
			JSONArray versionJSON = new JSONArray(serviceResponse);
			version = (String) versionJSON.get(0);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Uppercases the name, removes its spaces and pads it toward 20 characters with random vowels,
	 * then punctuation, then consonants, and finally shuffles every character. Example: "Annie"
	 * has one character in the uppercase vowel set, so vogal becomes 3. With length 5 it appends 3
	 * vowels and 12 consonants, then shuffles all 20.
	 */
	private String getLolChampionNameTeste(String championName) {

		int nameLength = championName.replace(" ", "").length();
		int vogal = 0;
		int ponto = 0;
		int maxSize = 20;
		int n = 0;
		String consoanteArray = "BCDFGHJKLMNPQRSTVWXYZ";
		String vogalArray = "AEIOU";
		String pontoArray = "'.,-_";

		for (int i = 0; i < championName.length(); i++) {
			// Matching is done against uppercase sets on the name as given, so lowercase vowels
			// are not counted.
			if (vogalArray.contains(String.valueOf(championName.charAt(i)))) {
				vogal++;
			} else if (pontoArray.contains(String.valueOf(championName
					.charAt(i)))) {
				ponto++;
			}
		}
		// Ensures at least two padding vowels: a count of 0 becomes 2, 1 becomes 3 and 2 becomes
		// 4.
		if (vogal < 3) {
			vogal = vogal + 2;
		}

		Locale locale = Locale.getDefault();
		StringBuffer newName = new StringBuffer(championName.replace(" ", "")
				.toUpperCase(locale));
		Random rand = new Random();
		// This is zero or negative when the spaceless name has 20 or more characters; the loop
		// below then appends nothing.
		maxSize = maxSize - nameLength;

		for (int i = 0; i < maxSize; i++) {
			if (vogal > 0) {
				n = rand.nextInt(vogalArray.length() - 1) + 1;
				newName.append(vogalArray.charAt(n));
				vogal--;
			} else if (ponto > 0) {
				n = rand.nextInt(pontoArray.length() - 1) + 1;
				newName.append(pontoArray.charAt(n));
				ponto--;
			} else {
				n = rand.nextInt(consoanteArray.length() - 1) + 1;
				newName.append(consoanteArray.charAt(n));
			}
		}

		List<Character> characters = new ArrayList<Character>();
		for (char c : newName.toString().toCharArray()) {
			characters.add(c);
		}
		StringBuilder output = new StringBuilder(newName.toString().length());
		while (characters.size() != 0) {

			// Picks an index in [0, size). Removing the picked character means each character
			// lands in output exactly once.
			int randPicker = (int) (Math.random() * characters.size());
			output.append(characters.remove(randPicker));
		}

		return output.toString();
	}

	/**
	 * The image path depends on the API version. Any failure returns null.
	 */
	private byte[] getLolChampionImage(String championKey, String versionApi) {

		byte[] champsImg = null;
		try {
			URI uri = URIUtils.createURI("http", System.getProperty("quiz.image.host", "ddragon.leagueoflegends.com"),
					0, "/cdn/" + versionApi + "/img/champion/" + championKey
							+ ".png", null, null);
			HttpGet httpget = new HttpGet(uri);
			System.out.println(httpget.getURI());
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			HttpEntity entity = httpResponse.getEntity();
			champsImg = EntityUtils.toByteArray(entity);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return champsImg;
	}

	/**
	 * Uses the same download pattern as getLolChampionImage, but for the _0 loading image, whose
	 * path has no version. Any failure returns null.
	 */
	private byte[] getLolChampionSplash(String championKey) {

		byte[] champsImg = null;
		try {
			URI uri = URIUtils.createURI("http", System.getProperty("quiz.image.host", "ddragon.leagueoflegends.com"),
					0, "/cdn/img/champion/loading/" + championKey + "_0.jpg",
					null, null);
			HttpGet httpget = new HttpGet(uri);
			System.out.println(httpget.getURI());
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			HttpEntity entity = httpResponse.getEntity();
			champsImg = EntityUtils.toByteArray(entity);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return champsImg;
	}

	/**
	 * Puts the localized loading string and the champion title on two lines.
	 */
	private String getLoadingMessage(Activity context, String championName) {
		StringBuilder message = new StringBuilder(context.getResources()
				.getString(R.string.loading))
				.append("\n").append(championName);
		return message.toString();

	}
}
