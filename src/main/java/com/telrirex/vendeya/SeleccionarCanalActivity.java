/*
 * Shows the channels that have orders in a two-column grid and returns a channel id to the caller
 * with result code 5. The id comes either from a tapped item or, on Up navigation, from the id the
 * activity was started with. The move action on an item opens a picker of channels without orders;
 * choosing one moves that channel's orders through the repository and reloads the grid. While the
 * configuration is in restricted mode, losing the network shows an alert. The activity registers
 * as the application's connectivity listener in onCreate and clears itself in onDestroy.
 */
package com.telrirex.vendeya;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CanalAdapter;
import app.adapters.PosRepository;
import app.common.MessageLabels;
import app.model.Category;

import io.realm.RealmResults;
import io.realm.RealmList;

public class SeleccionarCanalActivity extends AppCompatActivity  implements ConnectionUtils.NetworkListener {


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ActionBar actionBar;
    private CanalAdapter channelAdapter;
    PosRepository dataManager;

    /**
     * True only when restricted mode is on; onNetworkChanged alerts only in that case.
     */
    boolean waitingForNetwork=false;

    /**
     * Replaced after each move by a fresh query and handed to the adapter again, so the grid and
     * this field stay in step.
     */
    RealmResults<Category> canalList;

    /**
     * Read from the "canalId" extra, with 0 when absent, and returned unchanged on Up navigation,
     * so a caller that sent nothing gets 0 back.
     */
    long canalId;




    /**
     * Any exception from the repository becomes a toast and is not rethrown, so the picker still
     * re-queries and redraws the grid afterwards.
     */
    private void updateCanal(Category orgCanal,Category dstCanal){
        try {
            dataManager.moveCanalPedido(orgCanal, dstCanal);
        } catch (Exception e){
            showToast(getString(R.string.canal_mensaje_actualizar_canal_error));
        }

    }

    /**
     * Muestra un seleccionador de Canales
     */
    private void showChannelPicker(final Category movidoCanal){
        CharSequence [] opciones;
        // Only channels without orders are offered as destinations. Options hold only names, so
        // onClick maps the chosen name back to a channel through findCanalByNombre.
        RealmList<Category> canales=dataManager.findCanalesSinPedidos();
        opciones=new CharSequence[canales.size()];
        int i=0;
        for (Category canal : canales){
            opciones[i]=canal.getName();
            i ++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MessageLabels.getInstance().formatChangeChannel());

        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                Category dstCanal=dataManager.findCanalByNombre(opciones[which].toString());
                updateCanal(movidoCanal,dstCanal);
                // Re-query after the move so the grid shows the channels that have orders now.
                canalList=dataManager.findCanalesConPedidos();
                channelAdapter.setCanalList(canalList);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public class CanalItemListener implements CanalAdapter.CanalListener {
        @Override
        public void onItemClick(Category clickedCanal) {
            // ENVIO EL CANALID SELECCIONADO
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.telrirex.vendeya.CANALID", clickedCanal.getId());
            // Result code 5 is also used by onSupportNavigateUp, so the caller tells the two exits
            // apart only by the returned id.
            setResult(5, returnIntent);
            finish();
        }

        @Override
        public void onMoveTicket(Category clickedCanal) {
            showChannelPicker(clickedCanal);
        }
    }

    private void showToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // ENVIA EL ID DE Canal
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.telrirex.vendeya.CANALID", canalId);
        setResult(5, returnIntent);

        finish();
        return true;
    }

    /**
     * Intercepta un Enter al soltar la tecla
     */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are inspected, and only Enter is intercepted; returning false for it
        // stops the release from reaching the views, while every other event goes to the default
        // dispatch.
        if(event.getAction()!= KeyEvent.ACTION_UP)
            return super.dispatchKeyEvent(event);

        if(event.getKeyCode()!=KeyEvent.KEYCODE_ENTER)	return super.dispatchKeyEvent(event);

        //handle event here
        return false;
    }

    /**
     * Network Validation utilities
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if(waitingForNetwork && !connected)
            ConnectionUtils.showNoConnectionAlert(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_canal);
        Intent intent = getIntent();
        // inicializo en caso que me lo manden
        canalId=intent.getLongExtra("canalId", 0L);

        actionBar = getSupportActionBar();
        actionBar.setTitle(MessageLabels.getInstance().formatHomeSelectChannel());

        dataManager = new PosRepository();
        // Restricted mode is read once here; a change made later is not seen by this screen.
        waitingForNetwork=dataManager.getConfiguracion().isRestrictedMode();

        canalList = dataManager.findCanalesConPedidos();

        recyclerView = (RecyclerView) findViewById(R.id.seleccionar_canal_recycler_view);
        // Two columns per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        channelAdapter = new CanalAdapter(canalList, new CanalItemListener());

        recyclerView.setAdapter(channelAdapter);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Paired with clearConnectivityListener in onDestroy, which removes this screen only if it
        // is still the registered listener.
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        VendeYAApplication.getInstance().clearConnectivityListener(this);
        super.onDestroy();
    }

}
