/*
 * Lists team ringtones in sections by ownership and install state, and runs the purchase, download
 * and set-as-default actions chosen from list taps. onCreate wires up the billing service and
 * purchase observer, then initializeRingtoneList reads the purchased, installing and installed
 * strings from PreferenceManager and sorts each team key into one of five lists shown through a
 * SectionedAdapter. RingtoneItemOnClickListener stores the tapped item in _dialogItem and opens a
 * dialog whose buttons call attemptPurchase, installRingtone, cancelInstallation or setRingtone.
 * RingtoneInstallTask posts a JSON request for a download URL, saves the MP3 into the ringtones
 * folder and updates the preference strings. Preference change callbacks and billing callbacks
 * rebuild the whole list from preferences instead of patching rows in place.
 */
package airborne.nbawp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for preference changes so that every change to the purchased or install strings rebuilds
 * the list.
 */
public class RingtonePickerActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	// cellfish ringtones
	private static final int CELLFISH_OPERATION_ID = 3531;
	/**
	 * The endpoint can be overridden with the nbawp.ringtone_url system property; otherwise the
	 * built-in default is used.
	 */
	private static final String CELLFISH_RINGTONE_URL = System.getProperty("nbawp.ringtone_url", "http://brew.cellfish.com/Order/delivery.php");
	/**
	 * NOT_OWNED rows use the ringtone_available layout and the other three states use
	 * ringtone_purchased; the click listener picks a dialog by state.
	 */
	public static enum RingtoneState
	{
		NOT_OWNED, NOT_INSTALLED, INSTALLING, INSTALLED
	}
	
	/**
	 * Pairs a team key with a state and derives resource names and store ids from the key; as an
	 * inner class it reads the activity's resources.
	 */
	private class RingtoneItem
	{
		private RingtoneState _state = RingtoneState.NOT_OWNED;
		private String _team;
		public RingtoneItem(String team, RingtoneState state)
		{
			_team = team;
			_state = state;
		}
		
		public String getTeam()
		{
			return _team;
		}
		
		public RingtoneState getState()
		{
			return _state;
		}
		
		public void setState(RingtoneState newState)
		{
			_state = newState;
		}
		
		/**
		 * The key "unlock_all" is its own product id; any other key gets a suffix, so "abc"
		 * becomes "abc_ringtone".
		 */
		public String getProductID()
		{
			return _team.compareTo("unlock_all") == 0 ? _team : _team + "_ringtone";
		}
		
		/**
		 * Same rule as getProductID with a different suffix: "abc" becomes "abc_bundle", and the
		 * purchase dialog offers it as the bundle choice.
		 */
		public String getBundleID()
		{
			return _team.compareTo("unlock_all") == 0 ? _team : _team + "_bundle";
		}
		
		/**
		 * Resolves the string resource "ringtone_id_<team>" and parses it as an int; a missing
		 * resource throws Resources.NotFoundException and non-numeric text throws
		 * NumberFormatException.
		 */
		public int getCellfishID()
		{
			String cfid = getString(getResources().getIdentifier(
					"ringtone_id_" + _team, "string", getPackageName()));
			return Integer.parseInt(cfid);
		}
		
		/**
		 * Reads "team_<team>"; this name also forms the saved file name and the title that
		 * setRingtone searches for, so both must stay in step.
		 */
		public String getDisplayName()
		{
			return getString(getResources().getIdentifier(
					"team_" + _team, "string", getPackageName()));
		}
		
		/**
		 * Returns a drawable name that getView resolves with getIdentifier.
		 */
		public String getIconFilename()
		{
			return "icon_" + _team;
		}
	}
	
	/**
	 * Downloads one ringtone off the UI thread; doInBackground returns one of the codes below and
	 * onPostExecute, on the UI thread, updates preferences from it.
	 */
	private class RingtoneInstallTask extends AsyncTask<RingtoneItem, Void, Integer>
	{
		private static final int RESULT_OK = 0;
		private static final int RESULT_BAD_ARGUMENTS = 1;
		private static final int RESULT_JSON_EXCEPTION = 2;
		private static final int RESULT_HTTP_EXCEPTION = 3;
		private static final int RESULT_URL_REQUEST_DENIED = 4;
		private static final int RESULT_DOWNLOAD_ERROR = 5;
		
		/**
		 * Kept so onPostExecute knows which item the result belongs to.
		 */
		private RingtoneItem _item;
		
		@Override
		protected Integer doInBackground(RingtoneItem... items) {
			// Exactly one item per execute; any other count returns RESULT_BAD_ARGUMENTS without
			// touching preferences.
			if (items.length == 1)
			{
				_item = items[0];
				Log.v("nbawp", "Installing Ringtone: " + _item.getTeam());
				// add to installing list
				String installingRingtones = _prefs.getInstallingRingtones();
				_item.setState(RingtoneState.INSTALLING);
				if (!installingRingtones.contains(_item.getTeam())) {
					installingRingtones = installingRingtones.concat(_item.getTeam());
					_prefs.setInstallingRingtones(installingRingtones);
				}
				// post request to server
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(CELLFISH_RINGTONE_URL);
				httpPost.setHeader("Content-Type", "application/json");
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("operationid", CELLFISH_OPERATION_ID);
					jsonData.put("hdbid", 3091);
					jsonData.put("productid", _item.getCellfishID());
					String uuid = _prefs.getUserID();
					jsonData.put("UDID", uuid);
					
				} catch (JSONException e1) {
					e1.printStackTrace();
					return RESULT_JSON_EXCEPTION;
				}
				String ringtoneURL;
				try {
					StringEntity entity = new StringEntity(jsonData.toString());
					httpPost.setEntity(entity);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler throws on an HTTP status of 300 or more; that, an I/O
					// error, or a missing "status" or "url" key all land in the catch below as
					// RESULT_HTTP_EXCEPTION.
					String responseBody = httpClient.execute(httpPost, responseHandler);
					JSONObject jsonResponse = new JSONObject(responseBody);
					if (jsonResponse.getBoolean("status"))
					{
						ringtoneURL = jsonResponse.getString("url");
					}
					else
					{
						// A well-formed reply with status false means the server refused the
						// download.
						return RESULT_URL_REQUEST_DENIED;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return RESULT_HTTP_EXCEPTION;
				}
				// download from url
				try
				{
					URL url = new URL(ringtoneURL);
			        URLConnection connection = url.openConnection();
			 
			        connection.connect();
			 
			        // download the file
			        InputStream inputStream = url.openStream();
			        
			        // create folder
			        File path;
					// Before API 8 the file goes in the external storage root; from API 8 on it
					// goes in the public ringtones directory, and setRingtone chooses the path the
					// same way.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
					{
						path = Environment.getExternalStorageDirectory();
					}
					else
					{
						path = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_RINGTONES.toLowerCase());
					}
			        // The mkdirs result is ignored; if the folder cannot be made, opening the
			        // output stream throws and gives RESULT_DOWNLOAD_ERROR.
			        path.mkdirs();
			        
			        // setRingtone rebuilds this same "NBA - <name>.mp3" path to find the file, and
			        // FileOutputStream overwrites any earlier copy.
			        File ringtoneFile = new File(path, "NBA - " + _item.getDisplayName() + ".mp3");
			        // try-with-resources closes both streams even if the copy fails; data is
			        // copied in 1 KB chunks until read returns -1.
			        try (inputStream; OutputStream os = new FileOutputStream(ringtoneFile)) {
		            byte data[] = new byte[1024];
		            int count = 0;
		            while ((count = inputStream.read(data)) != -1) {
		                os.write(data, 0, count);
		            }
			        }
		            
		            // scan for media
		            String[] paths = new String[] { ringtoneFile.getAbsolutePath() };
		            String[] mimeTypes = new String[] { "audio/mp3" };
		            // Asks the media scanner to index the file so RingtoneManager can list it
		            // later; with a null callback the task does not wait for the scan to finish.
		            MediaScannerConnection.scanFile(RingtonePickerActivity.this,
		            		paths, mimeTypes,
		                    null);
		            Log.v("nbawp", "Ringtone download complete.");
				}
				catch (Exception e)
				{
					Log.e("nbawp", "Exception:" + e.getMessage());
					e.printStackTrace();
					return RESULT_DOWNLOAD_ERROR;
				}
				return RESULT_OK;
			}
			return RESULT_BAD_ARGUMENTS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch(result)
			{
				case RESULT_OK:
				{
					String installingRingtones = _prefs.getInstallingRingtones();
					// The item is promoted only if its key is still in the installing string;
					// cancelInstallation removes the key during a download, so a cancelled install
					// is not marked installed even when the file was saved.
					if (installingRingtones.contains(_item.getTeam()))
					{
						_item.setState(RingtoneState.INSTALLED);
						_prefs.moveFromInstallingToInstalled(_item.getTeam());
						
					}
					break;
				}
				// Every non-OK code drops the key from the installing string so the row goes back
				// to the not-installed section on the next rebuild.
				default:
				{
					// move back from installing to uninstalled lists
					Log.v("nbawp", "Error: " + result);
					String installingRingtones = _prefs.getInstallingRingtones();
					_item.setState(RingtoneState.NOT_INSTALLED);
					if (installingRingtones.contains(_item.getTeam()))
					{
						// replace removes every occurrence of the key as a substring, not only one
						// entry.
						installingRingtones = installingRingtones.replace(_item.getTeam(), "");
						_prefs.setInstallingRingtones(installingRingtones);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * One adapter per section, holding the same list object the activity fills in
	 * initializeRingtoneList.
	 */
	private class RingtoneItemAdapter extends ArrayAdapter<RingtoneItem> {
		private ArrayList<RingtoneItem> _items;

		public RingtoneItemAdapter(Context context, int textViewResourceId,
				ArrayList<RingtoneItem> items) {
			super(context, textViewResourceId, items);
			this._items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			RingtoneItem currentItem = _items.get(position);
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (currentItem != null) {
				// The layout comes from the item's state and not from the resource id passed to
				// the constructor.
				switch (currentItem.getState())
				{
					case NOT_OWNED:
						v = vi.inflate(R.layout.ringtone_available, null);
						break;
					case NOT_INSTALLED:
						v = vi.inflate(R.layout.ringtone_purchased, null);
						break;
					case INSTALLING:
						v = vi.inflate(R.layout.ringtone_purchased, null);
						break;
					case INSTALLED:
						v = vi.inflate(R.layout.ringtone_purchased, null);
						break;
				}
				// Rows are dimmed only when the item is unowned and billing is unavailable: icon
				// alpha 160 of 255 and grey text instead of white.
				boolean dim = currentItem.getState() == RingtoneState.NOT_OWNED &&
						_billingSupported == false;
				ImageView icon = v.findViewById(R.id.icon);
				TextView label = v.findViewById(R.id.text_label);
				TextView price = v.findViewById(R.id.text_price);
				if (icon != null) {
					icon.setImageResource(getResources().getIdentifier(
							currentItem.getIconFilename(), "drawable", getPackageName()));
					if (dim)
						icon.setAlpha(160);
					else
						icon.setAlpha(255);
				}
				if (label != null) {
					label.setText(currentItem.getDisplayName());
					if (dim)
						label.setTextColor(0xFF666666);
					else
						label.setTextColor(Color.WHITE);
				}
				if (price != null)
				{
					// The unlock_all row shows its own price string; every team row shows the
					// single ringtone price.
					if (currentItem.getProductID().contentEquals("unlock_all"))
						price.setText(getString(R.string.price_unlock_all));
					else
						price.setText(getString(R.string.price_ringtone));
					if (dim)
						price.setTextColor(0xFF666666);
					else
						price.setTextColor(Color.WHITE);
				}
			}
			return v;
		}
	}
	
	private class RingtoneItemOnClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position is looked up in the SectionedAdapter, whose positions include the section
			// headers.
			RingtoneItem currentItem = (RingtoneItem)_adapter.getItem(position);
			if (currentItem != null) {
				switch (currentItem.getState())
				{
					// With billing supported, unlock_all is bought directly, a team already listed
					// in purchased teams buys its ringtone directly, and any other team gets a
					// ringtone-or-bundle choice. Without billing only an info dialog appears.
					case NOT_OWNED:
						// If we are not supported, display information only
						if (_billingSupported == true)
						{
							// if not purchased
							if (currentItem.getProductID().compareTo("unlock_all") == 0)
							{
								Log.v("nbawp", "Attempt to purchase unlock_all");
								attemptPurchase(currentItem.getProductID());
							}
							else
							{
								String team = currentItem.getTeam();
								String purchasedTeams = _prefs.getPurchasedTeams();
								if (purchasedTeams.contains(team))
									attemptPurchase(currentItem.getProductID());
								else
								{
									// show team or bundle dialog
									_dialogItem = currentItem;
									showDialog(DIALOG_RINGTONE_PURCHASE);
								}
							}
						}
						else
							showDialog(DIALOG_BILLING_NOT_SUPPORTED);
						break;
					case NOT_INSTALLED:
						// show confirm dialog
						_dialogItem = currentItem;
						// showDialog caches a dialog per id, and these messages embed the item's
						// name, so removing it first makes onCreateDialog build a new one for the
						// current _dialogItem.
						removeDialog(DIALOG_INSTALL_RINGTONE);
						showDialog(DIALOG_INSTALL_RINGTONE);
						break;
					case INSTALLING:
						// cancel installation dialog
						_dialogItem = currentItem;
						removeDialog(DIALOG_CANCEL_INSTALLATION);
						showDialog(DIALOG_CANCEL_INSTALLATION);
						break;
					case INSTALLED:
						// set ringtone dialog
						_dialogItem = currentItem;
						removeDialog(DIALOG_SET_RINGTONE);
						showDialog(DIALOG_SET_RINGTONE);
						break;
				}
			}
		}
	}
	
	/**
	 * Backing lists for the five sections; they are created once and cleared on each rebuild
	 * rather than replaced.
	 */
	private ArrayList<RingtoneItem> _ringtonesInstalled = null;
	private ArrayList<RingtoneItem> _ringtonesInstalling = null;
	private ArrayList<RingtoneItem> _ringtonesOwned = null;
	private ArrayList<RingtoneItem> _ringtonesUnlockAll = null;
	private ArrayList<RingtoneItem> _ringtonesAvailable = null;

	private SectionedAdapter _adapter;

	private BillingService _billingService;
	private PreferenceManager _prefs;

	private PickerPurchaseObserver _purchaseObserver;
	private Handler _handler;

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED = 2;
	private static final int DIALOG_RESTORE_FAILED = 3;
	private static final int DIALOG_RINGTONE_PURCHASE = 4;
	private static final int DIALOG_INSTALL_RINGTONE = 5;
	private static final int DIALOG_INSTALLATION_ERROR = 6;
	private static final int DIALOG_SET_RINGTONE = 7;
	private static final int DIALOG_SET_RINGTONE_ERROR = 8;
	private static final int DIALOG_CANCEL_INSTALLATION = 9;

	/**
	 * Starts false and is set true only by onBillingSupported; it controls row dimming and whether
	 * taps can start a purchase.
	 */
	private boolean _billingSupported = false;
	/**
	 * The item the open dialog acts on; dialog click handlers read it when clicked, not when the
	 * dialog is built.
	 */
	private RingtoneItem _dialogItem = null;
	private Dialog _restoreDialog = null;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param icicle
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		_prefs = new PreferenceManager(this);
		// Registering here makes later preference writes trigger onSharedPreferenceChanged and a
		// rebuild.
		_prefs.registerSharedPreferencesListener(this);

		_handler = new Handler();
		_purchaseObserver = new PickerPurchaseObserver(_handler);
		_billingService = new BillingService();
		_billingService.setContext(this);
		// Also registered in onStart and unregistered in onStop, so callbacks reach this activity
		// only while it is visible.
		BillingResponseHandler.register(_purchaseObserver);

		// A false result only shows the connection dialog; the observer's onBillingSupported is
		// what sets the flag true.
		if (!_billingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT);
			_billingSupported = false;
		}
		
		Log.v("nbawp", "Billing supported: " + _billingSupported);

		// The adapter must exist before setAdapter below, so the list is built before the views
		// are wired.
		initializeRingtoneList();
		setContentView(R.xml.teampicker);
		ListView lv = findViewById(R.id.listView);
		lv.setAdapter(_adapter);
		lv.setOnItemClickListener(new RingtoneItemOnClickListener());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		BillingResponseHandler.register(_purchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BillingResponseHandler.unregister(_purchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_billingService != null) {
			_billingService.unbind();
		}
	}
	
	/**
	 * Example: if purchased and installed both contain "abc" and installing does not, "abc"
	 * appears as INSTALLED in the installed section and as NOT_INSTALLED in the not-installed
	 * section, which is how reinstall is offered. The installing test comes first, so an
	 * installing key is listed only there.
	 */
	private void initializeRingtoneList()
	{
		CharSequence[] ringtoneValues = getResources().getTextArray(
				R.array.array_ringtonevalues);
		int ringtoneCount = ringtoneValues.length;
		
		String purchased = _prefs.getPurchasedRingtones();
		String installing = _prefs.getInstallingRingtones();
		String installed = _prefs.getInstalledRingtones();
		
		if (_ringtonesInstalled == null)
			_ringtonesInstalled = new ArrayList<RingtoneItem>();
		if (_ringtonesInstalling == null)
			_ringtonesInstalling = new ArrayList<RingtoneItem>();
		if (_ringtonesOwned == null)
			_ringtonesOwned = new ArrayList<RingtoneItem>();
		if (_ringtonesUnlockAll == null)
			_ringtonesUnlockAll = new ArrayList<RingtoneItem>();
		if (_ringtonesAvailable == null)
			_ringtonesAvailable = new ArrayList<RingtoneItem>();
		_ringtonesInstalled.clear();
		_ringtonesInstalling.clear();
		_ringtonesOwned.clear();
		_ringtonesUnlockAll.clear();
		_ringtonesAvailable.clear();
		
		boolean unlockAll = false;
		// Owning unlock_all treats every team as purchased and hides the unlock_all row.
		if (purchased.contains("unlock_all"))
			unlockAll = true;
		else
			_ringtonesUnlockAll.add(new RingtoneItem("unlock_all", RingtoneState.NOT_OWNED));
		
		for (int i = 0; i < ringtoneCount; ++i)
		{
			// Purchase checks are substring tests on the purchased string, so a key contained in
			// another stored key also matches.
			if (unlockAll || purchased.contains(ringtoneValues[i]))
			{
				if (installing.contains(ringtoneValues[i]))
					_ringtonesInstalling.add(
							new RingtoneItem(ringtoneValues[i].toString(),
									RingtoneState.INSTALLING));
				else if (installed.contains(ringtoneValues[i]))
				{
					_ringtonesInstalled.add(
							new RingtoneItem(ringtoneValues[i].toString(), 
									RingtoneState.INSTALLED));
					_ringtonesOwned.add(
							new RingtoneItem(ringtoneValues[i].toString(),
									RingtoneState.NOT_INSTALLED));
				}
				else
					_ringtonesOwned.add(
							new RingtoneItem(ringtoneValues[i].toString(),
									RingtoneState.NOT_INSTALLED)); 
			}
			else
				_ringtonesAvailable.add(
						new RingtoneItem(ringtoneValues[i].toString(),
								RingtoneState.NOT_OWNED));
		}

		// A new adapter is made on each call; header views are inflated fresh and show the section
		// caption.
		_adapter = new SectionedAdapter() {
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				View v = ((LayoutInflater)getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
								R.layout.team_header, null);
				TextView label = v.findViewById(R.id.text);
				if (label != null) {
					label.setText(caption);
				}
				return v;
			}
		};

		// Sections are added only when non-empty, in this order: installed, installing, not
		// installed, unlock all, not owned.
		if (_ringtonesInstalled.size() > 0)
			_adapter.addSection(getString(R.string.pref_ringtone_installed),
					new RingtoneItemAdapter(this, R.layout.ringtone_purchased, _ringtonesInstalled));
		
		if (_ringtonesInstalling.size() > 0)
			_adapter.addSection(getString(R.string.pref_ringtone_installing),
					new RingtoneItemAdapter(this, R.layout.ringtone_purchased, _ringtonesInstalling));
		
		if (_ringtonesOwned.size() > 0)
			_adapter.addSection(getString(R.string.pref_ringtone_notinstalled),
					new RingtoneItemAdapter(this, R.layout.ringtone_purchased, _ringtonesOwned));
		
		if (_ringtonesUnlockAll.size() > 0)
			_adapter.addSection(getString(R.string.pref_ringtone_unlockall),
					new RingtoneItemAdapter(this, R.layout.ringtone_available, _ringtonesUnlockAll));
		
		if (_ringtonesAvailable.size() > 0)
			_adapter.addSection(getString(R.string.pref_ringtone_notowned),
					new RingtoneItemAdapter(this, R.layout.ringtone_available, _ringtonesAvailable));
	}
	
	/**
	 * Because initializeRingtoneList makes a new adapter, it must be set on the ListView again for
	 * the rows to refresh.
	 */
	private void rebuildRingtoneList()
	{		
		initializeRingtoneList();
		
		// refresh datasource
		ListView lv = findViewById(R.id.listView);
		// The null checks cover calls before setContentView has run or before the adapter exists.
		if (_adapter != null && lv != null)
			lv.setAdapter(_adapter);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// UI updates need to occur on the UI thread
		this.runOnUiThread(
			new Runnable() {
				public void run() {
					rebuildRingtoneList();
				}
			}
		);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CANNOT_CONNECT:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case DIALOG_RESTORE_FAILED:
			dialog = createDialog(R.string.restoring_failed_title,
					R.string.restoring_failed_message);
			break;
		case DIALOG_RINGTONE_PURCHASE:
			dialog = createRingtoneDialog();
			break;
		case DIALOG_INSTALL_RINGTONE:
			dialog = createInstallDialog();
			break;
		case DIALOG_INSTALLATION_ERROR:
			dialog = createDialog(R.string.install_failed_dialog_title,
					R.string.install_failed_dialog_message);
			break;
		case DIALOG_SET_RINGTONE:
			dialog = createSetRingtoneDialog();
			break;
		case DIALOG_SET_RINGTONE_ERROR:
			dialog = createDialog(R.string.setringtone_failed_dialog_title,
					R.string.setringtone_failed_dialog_message);
			break;
		case DIALOG_CANCEL_INSTALLATION:
			dialog = createCancelInstallDialog();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Builds a non-cancelable warning whose only button closes it.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning).setMessage(
						messageId).setCancelable(false).setNeutralButton(
						android.R.string.ok, null);
		return builder.create();
	}
	
	/**
	 * A key already in the installed string switches title and message to the reinstall text; "%s"
	 * is replaced literally with the display name.
	 */
	private Dialog createInstallDialog() {
		boolean reinstall = false;
		String installedRingtones = _prefs.getInstalledRingtones();
		if (installedRingtones.contains(_dialogItem.getTeam()))
			reinstall = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(
				(reinstall) ? R.string.reinstall_dialog_title : R.string.install_dialog_title))
				.setIcon(android.R.drawable.stat_sys_download)
				.setMessage(getString((reinstall) ? 
						R.string.reinstall_dialog_message : R.string.install_dialog_message)
						.replace("%s", _dialogItem.getDisplayName()))
				.setCancelable(false).setNegativeButton(
						android.R.string.cancel, null).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								installRingtone(_dialogItem);
							}
						});
		return builder.create();
	}
	
	private Dialog createSetRingtoneDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setringtone_dialog_title))
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(getString(R.string.setringtone_dialog_message)
						.replace("%s", "NBA - " + _dialogItem.getDisplayName()))
				.setCancelable(false).setNegativeButton(
						android.R.string.cancel, null).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								setRingtone(_dialogItem);
							}
						});
		return builder.create();
	}
	
	/**
	 * Choice 0 buys the single ringtone product and choice 1 buys the bundle product for the same
	 * team.
	 */
	private Dialog createRingtoneDialog() {
		CharSequence[] items = { 
				getString(R.string.bundle_dialog_ringtone_only),
				getString(R.string.bundle_dialog_bundle) 
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.bundle_dialog_title_ringtone));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// Ringtone only
					Log.v("nbawp", "Ringtone Only: " + _dialogItem.getTeam());
					attemptPurchase(_dialogItem.getProductID());
				} else if (item == 1) {
					// Bundle
					Log.v("nbawp", "Bundle: " + _dialogItem.getTeam());
					attemptPurchase(_dialogItem.getBundleID());
				}
			}
		});
		return builder.create();
	}
	
	private Dialog createCancelInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.install_cancel_dialog_title))
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(getString(R.string.install_cancel_dialog_message)
						.replace("%s", _dialogItem.getDisplayName()))
				.setCancelable(false).setNegativeButton(
						android.R.string.cancel, null).setPositiveButton(
						android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								cancelInstallation(_dialogItem);
							}
						});
		return builder.create();
	}

	/**
	 * The stored user id goes with the request; a false return shows the billing-not-supported
	 * dialog.
	 */
	private void attemptPurchase(String item) {
		String uuid = _prefs.getUserID();
		if (!_billingService.requestPurchase(item, uuid)) {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED);
		}
	}

	/**
	 * Restores at most until the initialized flag is set, and only when billing is supported; the
	 * progress dialog stays up until onRestoreTransactionsResponse dismisses it.
	 */
	private void restorePurchaseData() {
		boolean initialized = _prefs.getPurchasesInitialized();
		if (!initialized && _billingSupported) {
			_billingService.restoreTransactions();
			_restoreDialog = ProgressDialog.show(this, "", getString(
					R.string.restoring_transactions_title), true);
		}
	}
	
	private void installRingtone(RingtoneItem item) {
		new RingtoneInstallTask().execute(item);
	}
	
	/**
	 * Only removes the key from the installing string; a running RingtoneInstallTask keeps going,
	 * and its onPostExecute then declines to mark the item installed.
	 */
	private void cancelInstallation(RingtoneItem item) {
		// remove from installing list and don't add to installed
		String installingRingtones = _prefs.getInstallingRingtones();
		if (installingRingtones.contains(item.getTeam())) {
			installingRingtones = installingRingtones.replace(item.getTeam(), "");
			_prefs.setInstallingRingtones(installingRingtones);
		}
		rebuildRingtoneList();
	}

	/**
	 * Looks for the saved file, then walks RingtoneManager's cursor for a case-insensitive title
	 * match on "NBA - <name>" and sets the first match as the default phone ringtone.
	 */
	private void setRingtone(RingtoneItem item) {
		try {
			File path;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{
				path = Environment.getExternalStorageDirectory();
			}
			else
			{
				path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_RINGTONES.toLowerCase());
			}
			File file = new File(path, "NBA - " + item.getDisplayName() + ".mp3");
			// A missing file, or a file not yet in the ringtone list, falls through to the
			// could-not-find toast below.
			if (file.exists()) {
				String ringtoneTitle = "NBA - " + item.getDisplayName();
				RingtoneManager rm = new RingtoneManager(getApplicationContext());
				Cursor cursor = rm.getCursor();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (ringtoneTitle.compareToIgnoreCase(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)) == 0) {
						Uri ringtoneURI = rm.getRingtoneUri(cursor.getPosition());
						RingtoneManager.setActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_RINGTONE, ringtoneURI);
						Toast msg = Toast.makeText(
								this, 
								getString(R.string.ringtoneset_message).replace(
										"%s", "NBA - " + item.getDisplayName()),
								Toast.LENGTH_LONG);
						// Centres the toast, halves its current x offset and places it 200 pixels
						// down.
						msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,  
								msg.getXOffset() / 2, 200);
						msg.show();
						return;
					}
					cursor.moveToNext();
				}
				// not found
			}
			Toast msg = Toast.makeText(
					this, 
					"Could not find " + item.getDisplayName() +
						" ringtone.  Try reinstalling the ringtone.",
					Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,  
					msg.getXOffset() / 2, 200);
			msg.show();
		} catch (Throwable t) {
			showDialog(DIALOG_SET_RINGTONE_ERROR);
			Log.e("nbawp", "Error: " + t.getMessage());
			t.printStackTrace();
		}
	}
	
	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android
	 * Market sends messages to this application so that we can update
	 * the UI.
	 */
	private class PickerPurchaseObserver extends PurchaseObserver {
		public PickerPurchaseObserver(Handler handler) {
			// Passes the activity and the handler made in onCreate up to PurchaseObserver.
			super(RingtonePickerActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				_billingSupported = true;
				restorePurchaseData();
			} else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED);
				_billingSupported = false;
			}
			rebuildRingtoneList();
		}

		@Override
		public void onPurchaseStateChange(BillingConstants.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Ignores its arguments and rebuilds from preferences, so the rows reflect whatever
			// purchase data is stored.
			rebuildRingtoneList();
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				BillingConstants.ResponseCode responseCode) {
			// Only logs the outcome; a successful purchase changes the rows through a later state
			// change.
			if (responseCode == BillingConstants.ResponseCode.RESULT_OK) {
				Log.i("nbawp", "TeamPickerActivity: Purchase was successfully sent to server");
			} else if (responseCode == BillingConstants.ResponseCode.RESULT_USER_CANCELED) {
				Log.i("nbawp", "TeamPickerActivity: User canceled purchase");
			} else {
				Log.i("nbawp", "TeamPickerActivity: Purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request,
				BillingConstants.ResponseCode responseCode) {
				// The flag is set whatever the response code, so restorePurchaseData does not ask
				// again.
				_prefs.setPurchasesInitialized(true);
				_restoreDialog.dismiss();
		}
	}
}
