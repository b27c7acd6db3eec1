/*
 * Lets the user choose a wallpaper team from those they own, or start buying one through the
 * in-app billing service. onCreate binds the billing service, registers a purchase observer and
 * builds a sectioned list from the team values in resources, splitting them by the purchased-teams
 * string in preferences. Observer callbacks for billing support and purchase-state changes rebuild
 * the list. A tap on an owned team saves it and closes the activity. A tap on an unowned team
 * starts a purchase or first asks whether to buy the team alone or as a bundle. The observer
 * receives callbacks between onStart and onStop, and the service is unbound in onDestroy.
 */
package airborne.nbawp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TeamPickerActivity extends Activity {

	/**
	 * Dialog ids passed to showDialog and mapped to dialogs in onCreateDialog, so each must be
	 * distinct.
	 */
	private static final int DIALOG_CANNOT_CONNECT = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED = 2;
	private static final int DIALOG_RESTORE_FAILED = 3;
	private static final int DIALOG_RINGTONE_PURCHASE = 4;
	
	private PreferenceManager _prefs;
	private SectionedAdapter _adapter;

	/**
	 * Each list backs one section adapter. initializeTeams reuses and refills them on every
	 * rebuild instead of replacing them.
	 */
	private ArrayList<PurchaseableTeam> _teamsPurchased = null;
	private ArrayList<PurchaseableTeam> _teamsUnlockAll = null;
	private ArrayList<PurchaseableTeam> _teamsAvailable = null;

	private BillingService _billingService;
	private PickerPurchaseObserver _purchaseObserver;
	private Handler _handler;

	/**
	 * Stays false until the observer reports support. It gates purchases and the restore, and it
	 * decides whether unowned rows are drawn dimmed.
	 */
	private boolean _billingSupported = false;
	private Dialog _restoreDialog = null;
	/**
	 * Team that the team-or-bundle dialog's choice applies to. It is set just before that dialog
	 * is shown.
	 */
	private String _dialogTeam = "";
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_prefs = new PreferenceManager(this);

		_handler = new Handler();
		_purchaseObserver = new PickerPurchaseObserver(_handler);
		_billingService = new BillingService();
		_billingService.setContext(this);
		// Registered before the support check so the observer is already in place when the
		// billing-support answer comes back.
		BillingResponseHandler.register(_purchaseObserver);
		
		// check for billing supported
		if( !_billingService.checkBillingSupported() ){
			// Only a failed request is handled here. A successful one leaves _billingSupported
			// false until onBillingSupported sets it.
			showDialog(DIALOG_CANNOT_CONNECT);
			_billingSupported = false;
		}
		Log.v("nbawp", "Billing supported: " + _billingSupported);
		
		// create data structures for the list
		initializeTeams();
		
		// setup the activity
        setContentView(R.xml.teampicker);
        
		ListView lv = findViewById(R.id.listView);
		// _adapter was created by initializeTeams just above, so it is non-null here.
		lv.setAdapter(_adapter);
		lv.setOnItemClickListener(new PurchaseableTeamOnClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means billing callbacks reach this
		// activity only while it is started.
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
		if (_billingService != null)
			_billingService.unbind();
	}

	/**
	 * Ownership is a substring test on the stored purchased string. With "unlock_all" in it, every
	 * team goes to the purchased list. For team values X and Y and a purchased string containing
	 * only X, X is purchased, Y is available, and an unlock_all entry is offered.
	 */
	private void initializeTeams() {
		// Create the objects to be displayed based on the list of strings defined in resources
		CharSequence[] teamValues = getResources().getTextArray(R.array.array_teamvalues);
		int teamCount = teamValues.length;
		
		String purchased = _prefs.getPurchasedTeams();

		// build or clear out the list structures
		if( _teamsPurchased == null ) _teamsPurchased = new ArrayList<PurchaseableTeam>();
		if( _teamsUnlockAll == null ) _teamsUnlockAll = new ArrayList<PurchaseableTeam>();
		if( _teamsAvailable == null ) _teamsAvailable = new ArrayList<PurchaseableTeam>();
		
		_teamsPurchased.clear();
		_teamsUnlockAll.clear();
		_teamsAvailable.clear();
		
		// create adapter
		_adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				// The header is inflated fresh each time rather than reusing convertView.
				View v = ((LayoutInflater) TeamPickerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.team_header, null);
				TextView label = v.findViewById(R.id.text);
				if( label != null ) label.setText(caption);
				return v;
			}
		};

		_adapter.addSection(
				getString(R.string.pref_team_available),
				new PurchaseableTeamAdapter(this, R.layout.team_purchased, _teamsPurchased));

		// Becomes true as soon as one team is unowned. When every team is owned, or unlock_all was
		// bought, only the first section is shown.
		boolean addPurchaseable = false;
		boolean unlockAll = false;
		
		if( purchased.contains("unlock_all")) {
			unlockAll = true;
		}
		else {
			_teamsUnlockAll.add(new PurchaseableTeam("unlock_all", false));
		}
		
		for(int i=0; i<teamCount; i++ )
		{
			if(!purchased.contains(teamValues[i]) && !unlockAll) {
				addPurchaseable = true;
				_teamsAvailable.add(new PurchaseableTeam(teamValues[i].toString(), false));
			}
			else {
				_teamsPurchased.add(new PurchaseableTeam(teamValues[i].toString(), true));
			}
		}
		
		if( addPurchaseable )
		{
			_adapter.addSection(
					getString(R.string.pref_team_unlockall),
					new PurchaseableTeamAdapter(this, R.layout.team_purchaseable, _teamsUnlockAll));
			_adapter.addSection(
					getString(R.string.pref_team_purchaseable),
					new PurchaseableTeamAdapter(this, R.layout.team_purchaseable, _teamsAvailable));
		}
	}
	
	/**
	 * initializeTeams replaces _adapter, so the list view is pointed at the new instance
	 * afterwards.
	 */
	private void rebuildTeamList() {
		initializeTeams();

		ListView lv = findViewById(R.id.listView);
		if (_adapter != null && lv != null) {		
			lv.setAdapter(_adapter);
		}
	}

	private void updateTeamAndClose(String teamValue) {
		_prefs.setTeam(teamValue);
		finish();
	}
	
	private void attemptPurchase(String item) {
		String uuid = _prefs.getUserID();
		// The user ID from preferences is sent with the request. A false return from
		// requestPurchase shows the not-supported dialog.
		if( !_billingService.requestPurchase(item, uuid) ) {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED);
		}
	}
	
	private void restorePurchaseData() {
		boolean initialized = _prefs.getPurchasesInitialized(); 
		// Restores at most until the initialized flag is set, and only with billing support. The
		// progress dialog is dismissed in onRestoreTransactionsResponse, which also sets that
		// flag.
		if( !initialized && _billingSupported ) {
			_billingService.restoreTransactions();
			_restoreDialog = ProgressDialog.show(this, "", getString(R.string.restoring_transactions_title), true);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CANNOT_CONNECT:
			dialog = createDialog(
					R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED:
			dialog = createDialog(
					R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		case DIALOG_RESTORE_FAILED:
			dialog = createDialog(
					R.string.restoring_failed_title,
					R.string.restoring_failed_message);
			break;
		case DIALOG_RINGTONE_PURCHASE:
			dialog = createRingtoneDialog();
		}
		return dialog;
	}
	
	/**
	 * Builds a non-cancelable warning alert whose single OK button just dismisses it.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(messageId)
			.setCancelable(false)
			.setNeutralButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * The dialog may be reused, but the click handler reads _dialogTeam at click time, so it
	 * always targets the last tapped team. Choice 0 buys the team alone, and choice 1 buys the
	 * team value with "_bundle" appended, for example X becomes X_bundle.
	 */
	private Dialog createRingtoneDialog() {
		// Create an alert builder
		final CharSequence[] items = {
				getString(R.string.bundle_dialog_team_only),
				getString(R.string.bundle_dialog_bundle) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.bundle_dialog_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			// Purchase the team alone or the team bundle, depending on the selected choice
			public void onClick(DialogInterface dialog, int item) {

				if(item == 0) {
					attemptPurchase(_dialogTeam);
				}
				else if(item == 1) {
					attemptPurchase(_dialogTeam + "_bundle");
				}
			}

		});
		
		return builder.create();
	}

	private class PickerPurchaseObserver extends PurchaseObserver {
		public PickerPurchaseObserver(Handler handler) {
			super(TeamPickerActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// The list is rebuilt in both branches so that unowned rows pick up the new enabled or
			// dimmed look.
			if (supported) {
				_billingSupported = true;
				
				// Initialize the purchased indicators
				restorePurchaseData();
			} else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED);
				_billingSupported = false;
			}
	
			rebuildTeamList();
		}

		@Override
		public void onPurchaseStateChange(BillingConstants.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			
			// When a purchase is cancelled and the current team no longer appears in the purchased
			// string, the team falls back to "allstar", the same value as
			// VersionDefinition.DEFAULT_TEAM.
			if( purchaseState == BillingConstants.PurchaseState.CANCELED ) {
				String purchased = _prefs.getPurchasedTeams();
				String team = _prefs.getTeam();

				if( purchased.contains(team) == false ) {
					_prefs.setTeam("allstar");
				}
			}
			
			rebuildTeamList();
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,	BillingConstants.ResponseCode responseCode) {
			// Only logs the result. Changes to the list arrive through onPurchaseStateChange.
			if (responseCode == BillingConstants.ResponseCode.RESULT_OK) {
				Log.i("nbawp", "TeamPickerActivity: Purchase was successfully sent to server");
			} else if (responseCode == BillingConstants.ResponseCode.RESULT_USER_CANCELED) {
				Log.i("nbawp", "TeamPickerActivity: User canceled purchase");
			} else {
				Log.i("nbawp", "TeamPickerActivity: Purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				BillingConstants.ResponseCode responseCode) {
			// The initialized flag is set whatever the response code, so a restore is not
			// requested again.
			_prefs.setPurchasesInitialized(true);
			
			_restoreDialog.dismiss();
		}
	}

	/**
	 * The team value is the billing product ID and the key for resources. A value X looks up the
	 * string "team_X" and the drawable "icon_X".
	 */
	private class PurchaseableTeam {
		private String _value;
		private boolean _purchased = false;
		
		public PurchaseableTeam(String teamValue, boolean purchased) {
			_value = teamValue;
			_purchased = purchased;
		}
		
		public String getValue() { return _value; }
		public String getProductID() { return _value; }
		
		public String getDisplayName() {
			Resources r = getResources();
			return getString(r.getIdentifier("team_" + _value, "string", getPackageName()));
		}

		public String getIconFilename() { 
			return "icon_" + _value;
		}

		public boolean getPurchased() { return _purchased; }
	}

	/**
	 * Picks the layout per item from its ownership rather than from the layout id passed to the
	 * constructor.
	 */
	private class PurchaseableTeamAdapter extends ArrayAdapter<PurchaseableTeam> {
		private ArrayList<PurchaseableTeam> _items;

		public PurchaseableTeamAdapter(Context context, int textViewResourceId, ArrayList<PurchaseableTeam> items) {
			super(context, textViewResourceId, items);
			_items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PurchaseableTeam o = _items.get(position);
			String prefTeam = _prefs.getTeam();
			LayoutInflater vi = (LayoutInflater) TeamPickerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// convertView is not reused, so an owned row never shows the purchasable layout or the
			// other way round.
			if( o != null && o.getPurchased() ) {
				v = vi.inflate(R.layout.team_purchased, null);
			}
			else {
				v = vi.inflate(R.layout.team_purchaseable, null);
			}
			
			if (o != null) {
				ImageView icon = v.findViewById(R.id.icon);
				TextView label = v.findViewById(R.id.text_label);

				if (icon != null) {
					icon.setImageResource( getResources().getIdentifier(o.getIconFilename(), "drawable", getPackageName()) );
				}

				if (label != null) {
					label.setText(o.getDisplayName());
				}

				if( o.getPurchased() ) {
					ImageView radio = v.findViewById(R.id.radio);
					if( radio != null ) {
						// The radio is on only for the team currently stored in preferences.
						if( prefTeam.contentEquals(o.getValue()) ) {
							radio.setImageResource(R.drawable.radio_on);
						}
						else {
							radio.setImageResource(R.drawable.radio_off);
						}
					}
				}
				else {
					TextView price = v.findViewById(R.id.text_price);

					if( price != null ) {
						if( o.getValue().contentEquals("unlock_all") ) {
							price.setText(getString(R.string.price_unlock_all));
						}
						else {
							price.setText(getString(R.string.price_team));
						}
					}
					
					// Unowned rows are drawn at full white when billing works, and dimmed to alpha
					// 160 with grey text otherwise.
					if( _billingSupported ) {
						if (icon != null) {
							icon.setAlpha(255);
						}
						
						if (label != null) {
							label.setTextColor(Color.WHITE);
						}
						
						if (price != null) {
							price.setTextColor(Color.WHITE);
						}
					}
					else {
						if (icon != null) {
							icon.setAlpha(160);
						}
						
						if (label != null) {
							label.setTextColor(0xFF666666);
						}
						
						if (price != null) {
							price.setTextColor(0xFF666666);
						}
					}
				}
			}
			return v;
		}

	}

	private class PurchaseableTeamOnClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the whole sectioned list, and the team is resolved through the
			// sectioned adapter.
			PurchaseableTeam p = (PurchaseableTeam)_adapter.getItem(position);
			if (p != null)
			{
				// An owned team is selected and the screen closes. With billing, unlock_all and
				// teams whose ringtone was already bought are purchased directly, and other teams
				// open the team-or-bundle dialog. Without billing, the not-supported dialog is
				// shown.
				if(p.getPurchased()) {
					updateTeamAndClose(p.getValue());
				}
				else if(_billingSupported) {
					if( p.getProductID().compareTo("unlock_all") == 0 ) {
						attemptPurchase(p.getProductID());
					}
					else {
						String team = p.getProductID();
						String purchasedRingtones = _prefs.getPurchasedRingtones();
						
						// The ringtone check is also a substring test, on the purchased-ringtones
						// string.
						if( purchasedRingtones.contains(team) ) {
							attemptPurchase(p.getProductID());
						}
						else {
							_dialogTeam = p.getProductID();
							showDialog(DIALOG_RINGTONE_PURCHASE);
						}
					}
				}
				else {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED);
				}

			}
		}

	}
}
