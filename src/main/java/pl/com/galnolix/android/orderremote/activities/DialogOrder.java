package pl.com.galnolix.android.orderremote.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import pl.com.galnolix.android.orderremote.R;
import pl.com.galnolix.android.orderremote.main.OrderListener;
import pl.com.galnolix.android.orderremote.main.TOrderRemoteServer.ORDER_OPERATION;
import pl.com.galnolix.android.orderremote.main.TOrderRemoteServer.ORDER_STATE;

public class DialogOrder extends DialogFragment 
{
	//obiekt reagujacy w razie zmian
	OrderListener listener;
	//informacja o zamowieniu
	ORDER_STATE state;
	//numer zamowienia
	String orderNo;

	public DialogOrder() {
	}

	/**
	 * The listener gets every change. The state decides which buttons are shown and what each one
	 * moves.
	 */
	DialogOrder(OrderListener listener,ORDER_STATE st,String orderNo) {
		this.listener = listener;
		state = st;
		this.orderNo = orderNo;
		// After a rotation Android makes the dialog anew with the constructor above; the arguments keep
		// the state and number for it.
		Bundle args = new Bundle();
		args.putSerializable("state", st);
		args.putString("orderNo", orderNo);
		setArguments(args);
	}
	
	//rysuj okno
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Recreated after a rotation: the new main screen gets the changes.
		if(listener==null){
			listener = (OrderListener) getActivity();
			state = (ORDER_STATE) getArguments().getSerializable("state");
			orderNo = getArguments().getString("orderNo");
		}

		//generuj layout - view
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_order, null, false);

		//generuj dialog
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		//ustaw numer zamowienia
		TextView textView = view.findViewById(R.id.dialog_orderNo);
		textView.setText(orderNo);		

		//zarejestruj zdarzenie : button delete
		Button delete_button = view.findViewById(R.id.bt_delete);
			delete_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//uruchom zdarzenie
					listener.order(orderNo, state, ORDER_OPERATION.DELETE);
					// The reload redraws the grids and sends and saves the lists after the delete.
					listener.ordersReload();
					//zamknij okno
					DialogOrder.this.dismiss();
				}
			});
		
		//zarejestruj zdarzenie : button set as done
		Button done_button = view.findViewById(R.id.bt_move_done);
			done_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Jesli jest rozkazana operacja na zamowieniu ktore jest wlasnie wysylane
					if(state==ORDER_STATE.SEND){
						//usun zamowienie z listy wyslanych
						listener.order(orderNo, ORDER_STATE.SEND, ORDER_OPERATION.DELETE);
						//dodaj zamowienie do listy ukonczonych
						listener.order(orderNo, ORDER_STATE.DONE, ORDER_OPERATION.ADD);
						//schedule send
						listener.ordersReload();
					}
					
					//zamknij okno
					DialogOrder.this.dismiss();
				}
			});

		//zarejestruj zdarzenie : button set as pickup
		Button pickup_button = view.findViewById(R.id.bt_move_pickup);
			pickup_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Jesli jest rozkazana operacja na zamowieniu ktore jest wlasnie wysylane
					if(state==ORDER_STATE.SEND){
						//usun zamowienie z listy wyslanych
						listener.order(orderNo, ORDER_STATE.SEND, ORDER_OPERATION.DELETE);
						//dodaj zamowienie do listy do odbioru
						listener.order(orderNo, ORDER_STATE.PICKUP, ORDER_OPERATION.ADD);
						//schedule send
						listener.ordersReload();
					}
					//Jesli jest rozkazana operacja na zamowieniu ktore jest juz ukonczone
					if(state==ORDER_STATE.DONE){
						//usun zamowienie z listy wyslanych
						listener.order(orderNo, ORDER_STATE.SEND, ORDER_OPERATION.DELETE);
						//usun zamowienie z listy ukonczonych
						listener.order(orderNo, ORDER_STATE.DONE, ORDER_OPERATION.DELETE);
						//dodaj zamowienie do listy do odbioru
						listener.order(orderNo, ORDER_STATE.PICKUP, ORDER_OPERATION.ADD);
						//schedule send
						listener.ordersReload();
					}
					
					//zamknij okno
					DialogOrder.this.dismiss();
				}
			});

		//zarejestruj zdarzenie : button cancel
		Button cancel_button = view.findViewById(R.id.bt_cancel);
			cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//zamknij okno
					DialogOrder.this.dismiss();
				}
			});

		//w zaleznosci od stanu widocznosc przycisków	
		if(state==ORDER_STATE.DONE)
			done_button.setVisibility(View.GONE);
		// In PICKUP only delete and cancel remain. In DONE only the pickup move is offered besides
		// delete.
		if(state==ORDER_STATE.PICKUP){
			done_button.setVisibility(View.GONE);
			pickup_button.setVisibility(View.GONE);
		}
			
		return dialog;
	}
}
