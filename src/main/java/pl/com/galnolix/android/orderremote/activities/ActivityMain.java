/*
 * Main screen that shows order numbers in three grids, one each for the SEND, DONE and PICKUP
 * states. Each grid's list is read from the TAppOrderRemote singleton and wrapped in an
 * OrdersAdapter that keeps the same list object, so changes made through the adapters are what
 * gets sent and saved. As an OrderListener, order() adds or removes a number in one list on the UI
 * thread, and ordersReload() sends the SEND and PICKUP lists, saves all three, redraws the grids
 * and may play a beep. Tapping an order opens DialogOrder with this activity as its listener, and
 * the dialog's buttons call back into order() and ordersReload().
 */
package pl.com.galnolix.android.orderremote.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import pl.com.galnolix.android.orderremote.R;
import pl.com.galnolix.android.orderremote.main.OrderListener;
import pl.com.galnolix.android.orderremote.main.TAppOrderRemote;
import pl.com.galnolix.android.orderremote.main.TOrderRemoteServer.ORDER_OPERATION;
import pl.com.galnolix.android.orderremote.main.TOrderRemoteServer.ORDER_STATE;

/**
 * Okno główne programu 
 */
public class ActivityMain extends FragmentActivity implements OrderListener {

	//konfoguracja - dzwięk
	private boolean cfgPlaySound;
	//mp3 do odtworzenia gdy zmiana zamówień
	private MediaPlayer mp;
	
	private GridView gridviewOrdersSend;
	private GridView gridviewOrdersDone;
	private GridView gridviewOrdersPickup;
	//listy zamówien
	private List<String> listOrdersSend;
	private List<String> listOrdersDone;
	private List<String> listOrdersPickup;
	//adaptery
	private OrdersAdapter ordersSendAdapter;
	/**
	 * One adapter per state; the state given to each one only chooses the background color of its
	 * labels.
	 */
	private OrdersAdapter ordersDoneAdapter;
	private OrdersAdapter ordersPickupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//blokuj wygaszanie ekranu
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//odczytaj dzwięk
		cfgPlaySound = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefOtherSound", false);
		
		//wczytaj zamowienia
		// The adapters below hold these same list objects, so addOrder and removeOrder change
		// exactly the lists that ordersReload sends and saves.
		listOrdersSend = TAppOrderRemote.getInstance().readOrdersSend();
		listOrdersDone = TAppOrderRemote.getInstance().readOrdersDone();
		listOrdersPickup = TAppOrderRemote.getInstance().readOrdersPickup();

		//uzupelnij listy reprezentujace zamowienia
		ordersSendAdapter = new OrdersAdapter(listOrdersSend, ORDER_STATE.SEND);
		ordersDoneAdapter = new OrdersAdapter(listOrdersDone, ORDER_STATE.DONE);
		ordersPickupAdapter = new OrdersAdapter(listOrdersPickup, ORDER_STATE.PICKUP);
		// Each grid id must match the list whose adapter is attached to it, or orders would show
		// under the wrong heading and in the wrong color.
		gridviewOrdersSend = findViewById(R.id.gv_orders_send);
		gridviewOrdersSend.setAdapter(ordersSendAdapter);
		gridviewOrdersDone = findViewById(R.id.gv_orders_done);
		gridviewOrdersDone.setAdapter(ordersDoneAdapter);
		gridviewOrdersPickup = findViewById(R.id.gv_orders_pickup);
		gridviewOrdersPickup.setAdapter(ordersPickupAdapter);
		
		//reaguj na kliknięcie w zamówienie
		gridviewOrdersSend.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				// The position from the click indexes the same list the adapter draws, so getItem
				// returns the clicked order number. The dialog reports DELETE and ADD operations
				// back to this activity, followed by ordersReload.
				DialogOrder l_dialog = new DialogOrder(ActivityMain.this,ORDER_STATE.SEND,(String)ordersSendAdapter.getItem(pos)); 
				l_dialog.show(getSupportFragmentManager(), "");
			}
		});

		gridviewOrdersDone.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				DialogOrder l_dialog = new DialogOrder(ActivityMain.this,ORDER_STATE.DONE,(String)ordersDoneAdapter.getItem(pos)); 
				l_dialog.show(getSupportFragmentManager(), "");
			}
		});
		
		gridviewOrdersPickup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				DialogOrder l_dialog = new DialogOrder(ActivityMain.this,ORDER_STATE.PICKUP,(String)ordersPickupAdapter.getItem(pos)); 
				l_dialog.show(getSupportFragmentManager(), "");
			}
		});
	
		//reaguj na naciśnięcie kafelka
		LinearLayout lt_orders_send = findViewById(R.id.lt_orders_send);
		// All three heading tiles do the same thing: open the preferences screen.
		lt_orders_send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//wywolaj okno konfiguracyjne
				startActivity(new Intent(getApplicationContext(),ActivityPreferences.class));
			}
		});

		//reaguj na naciśnięcie kafelka
		LinearLayout lt_orders_done = findViewById(R.id.lt_orders_done);
		lt_orders_done.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//wywolaj okno konfiguracyjne
				startActivity(new Intent(getApplicationContext(),ActivityPreferences.class));
			}
		});

		LinearLayout lt_orders_pickup = findViewById(R.id.lt_orders_pickup);
		lt_orders_pickup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//wywolaj okno konfiguracyjne
				startActivity(new Intent(getApplicationContext(),ActivityPreferences.class));
			}
		});
		
		// The player must exist before ordersReload below. In onCreate we are already on the UI
		// thread, so runOnUiThread runs the reload at once, and with sound enabled it calls
		// mp.start().
		mp = MediaPlayer.create(this, R.raw.item_scan_beep);

		//zarejestruj sie jako odbiorca zdarzen o zamowieniach
		TAppOrderRemote.getInstance().registerServerListener(this);
		//prześlij i zapisz zamówienia
		ordersReload();
	}


	@Override
	protected void onResume() {
		super.onResume();

		//zarejestruj sie jako odbiorca zdarzen o zamowieniach
		TAppOrderRemote.getInstance().registerServerListener(this);
		
		//przekaż adapter do wyświetlanych list
		gridviewOrdersSend.setAdapter(ordersSendAdapter);
		gridviewOrdersDone.setAdapter(ordersDoneAdapter);
		gridviewOrdersPickup.setAdapter(ordersPickupAdapter);

		//scroluj za zamówieniem
		gridviewOrdersDone.smoothScrollToPosition(ordersDoneAdapter.getCount());
		gridviewOrdersSend.smoothScrollToPosition(ordersSendAdapter.getCount());
		gridviewOrdersPickup.smoothScrollToPosition(ordersPickupAdapter.getCount());
		ordersDoneAdapter.notifyDataSetChanged();
		ordersSendAdapter.notifyDataSetChanged();
		ordersPickupAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// The null check keeps onDestroy from failing when no player was made. The released player
		// must not be started again, which is why ordersReload checks isDestroyed().
		if(mp!=null)
			mp.release();
		super.onDestroy();
	}

	//Obsluz klawiature
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key opens the close question, but the method returns true for every key,
		// so no key reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new Builder(ActivityMain.this);
        	builder.setMessage(R.string.app_closeQuestion);
        	builder.setPositiveButton(R.string.app_closeQuestion_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Ends the whole process, not just this screen.
					System.exit(0);
				}
			});
        	builder.setNegativeButton(R.string.app_closeQuestion_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
        	//pokaz komunikat modalny
        	builder.create().show();
		}
		
       return(true);
	}

	//implementacja - interfejs do odbioru wiadomosci o zamowieniaxh
	@Override
	public void order(final String p_OrderNo, final ORDER_STATE p_State, final ORDER_OPERATION p_Operation) {
		//uruchom w watku interfejsu uzytkownika bo za chwile bedziemy modyfikowac komponenty...
		ActivityMain.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Picks the adapter for the given state. Any other state leaves it null and the
				// call changes nothing. The grids are not notified here; the redraw happens in
				// ordersReload, which the dialog calls after its order() calls.
				OrdersAdapter adapter = null;
				if(p_State==ORDER_STATE.SEND)
					adapter = ordersSendAdapter;
				if(p_State==ORDER_STATE.DONE)
					adapter = ordersDoneAdapter;
				if(p_State==ORDER_STATE.PICKUP)
					adapter = ordersPickupAdapter;
				
				if(adapter!=null){
					// DELETE removes the first matching number. ADD does nothing if the number is
					// already in the list, so each list holds no duplicates added this way. Any
					// other operation is ignored.
					if(p_Operation==ORDER_OPERATION.DELETE)
						adapter.removeOrder(p_OrderNo);
					if(p_Operation==ORDER_OPERATION.ADD)
						adapter.addOrder(p_OrderNo);
				}
			}
		});
	}

	
	//implementacja - interfejs do odbioru wiadomosci o zamowieniaxh
	@Override
	public void ordersReload() {
		//uruchom w watku interfejsu uzytkownika bo za chwile bedziemy modyfikowac komponenty...
		ActivityMain.this.runOnUiThread(new Runnable() {
			// Only the SEND and PICKUP lists go to sendOrders, while saveOrders gets all three
			// lists, DONE included.
			@Override
			public void run() {
				//przeslij
				TAppOrderRemote.getInstance().sendOrders(listOrdersSend,listOrdersPickup);
				//zapisz
				TAppOrderRemote.getInstance().saveOrders(listOrdersSend,listOrdersDone,listOrdersPickup);
				
				//scroluj za zamówieniem
				gridviewOrdersSend.smoothScrollToPosition(ordersSendAdapter.getCount());
				gridviewOrdersDone.smoothScrollToPosition(ordersDoneAdapter.getCount());
				gridviewOrdersPickup.smoothScrollToPosition(ordersPickupAdapter.getCount());
				ordersSendAdapter.notifyDataSetChanged();
				ordersDoneAdapter.notifyDataSetChanged();
				ordersPickupAdapter.notifyDataSetChanged();
				//zagraj mp3; a destroyed screen, whose player is released, may still get a reload
				if(cfgPlaySound && !isDestroyed())
					mp.start();
			}
		});
	}

	//Zdefiniowany wymagany adapter dla gridview
	public class OrdersAdapter extends BaseAdapter {
		/**
		 * This is the activity's own list object, not a copy, so addOrder and removeOrder change
		 * the list that ordersReload sends and saves.
		 */
		private final List<String> orders;
		private final ORDER_STATE state;

		public OrdersAdapter(List<String> orders, ORDER_STATE st) {
			this.orders = orders;
			state=st;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		//zwróć pozycję zamówienia jesłi  dodane lub -1
		public int getPosition(String orderNo){
			// Returns the index of the first entry equal to orderNo, or -1 if none matches. For
			// example, with ["12","7"], the call getPosition("7") gives 1 and getPosition("9")
			// gives -1.
			if(orders.size()==0)
				return -1;
			int ret = -1;
			for (int i = 0; i < orders.size(); i++) 
				if(orders.get(i).equals(orderNo)){
					ret=i;
					break;
				}
			return ret;
		}
		
		//Dodaje zamówienie do listy
		public void addOrder(String orderNo) {
			//jesli nie ma
			if(getPosition(orderNo) == -1)
				//dodaj
				orders.add(orderNo);
		}
		
		//Usuwa zamówienie z listy
		public void removeOrder(String orderNo) {
			// pos is an int, so remove below takes the remove-by-index overload, not
			// remove-by-value. Nothing happens when the number is absent.
			int pos = getPosition(orderNo);
			//jesli jest to urus
			if(pos!=-1)
				orders.remove(pos);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the click handlers rely on the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View orderLabel = getLayoutInflater().inflate(R.layout.view_order, parent, false);
			//pobierz nr zamówienia z pozycji
			String orderNo = orders.get(position);
	        // The label shows the order number, and its background color follows the adapter's
	        // state. A state other than the three listed keeps the layout's own background.
	        TextView textView = orderLabel.findViewById(R.id.tv_order);
	        textView.setText(orderNo);
	        
	        //zmien zakolorowanie ze wzgledu na stan zamowienia
	        if(state==ORDER_STATE.SEND) 
	        	textView.setBackgroundColor(getResources().getColor(R.color.colorOrderSend));
	        else if(state==ORDER_STATE.DONE) 
	        	textView.setBackgroundColor(getResources().getColor(R.color.colorOrderDone));
	        else if(state==ORDER_STATE.PICKUP) 
	        	textView.setBackgroundColor(getResources().getColor(R.color.colorOrderPickup));
	        
	        //wyslij co ma byc wyswietlane
	        return orderLabel;
		}
	}
	
}
