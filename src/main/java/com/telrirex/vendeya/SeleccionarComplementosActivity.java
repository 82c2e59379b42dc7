/*
 * Lets the user tick complements for one article and returns the ticked complement ids. The caller
 * passes the article id as a string extra and the already selected ids as a serialized ArrayList
 * of Long. onCreate counts the existing selections per label of each complement's first line. The
 * adapter then calls onCheckChange on every toggle, which keeps selectedIds and selectedCounts in
 * step and enforces each label's maximum. The add button returns the list with result code 1, and
 * cancel returns RESULT_CANCELED. The connectivity listener is set on create and resume and set to
 * null on pause.
 */
package com.telrirex.vendeya;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ComplementoAdapter;
import app.adapters.PosRepository;
import app.common.AppUtils;
import app.model.Cart;
import app.model.Device;
import app.model.Order;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class SeleccionarComplementosActivity extends AppCompatActivity  implements ComplementoAdapter.ComplementoCheckListener,
        ConnectionUtils.NetworkListener {


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    RealmResults<Cart> complementos;
    Order articulo;
    PosRepository dataManager;
    private ComplementoAdapter complementoAdapter;

    boolean waitingForNetwork=false;

    /**
     * The same list object is given to the adapter, and onCheckChange edits it in place, so the
     * adapter and the returned extra see the same selection.
     */
    ArrayList<Long> selectedIds;
    /**
     * Counts keyed by the label of each complement's first line; the maximum in onCheckChange is
     * checked against these per-label totals.
     */
    HashMap<String,Integer> selectedCounts;



    /**
     * Requires selectedIds to be non-null and every id to resolve to a complement. Example: ids 7
     * and 8 with label "A" and id 9 with label "B" give {A=2, B=1}.
     */
    private void countSelected(){
        for (Long id : selectedIds) {
            Cart complemento = dataManager.findComplementoById(id);
            Device item = complemento.getFirstLine();
            if (selectedCounts.get(item.getLabel()) != null) {
                selectedCounts.put(item.getLabel(), selectedCounts.get(item.getLabel()) + 1);
            } else {
                selectedCounts.put(item.getLabel(), 1);
            }
        }
    }


    /** Onclick Actions **/
    private void returnSelectedComplementos(){
        Intent returnIntent = new Intent();
        // The edited list goes back under the same key it arrived with, so the caller can pass it
        // in again on the next visit.
        returnIntent.putExtra("com.telrirex.vendeya.ARRAYCOMPLEMENTOS",selectedIds);
        setResult(1, returnIntent);
        finish();
    }

    private void cancelSelection(){
        Intent returnIntent = new Intent();
        // No ids are returned, so the caller keeps whatever selection it held before opening this
        // screen.
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    private void showToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Intercepta un Enter al soltar la tecla
     */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Enter is swallowed; returning false keeps it from reaching the list
        // and buttons, while all other events go to the default dispatch.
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
        setContentView(R.layout.activity_seleccionar_complementos);

        recyclerView = (RecyclerView) findViewById(R.id.complemento_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Get repository
        dataManager=new PosRepository();
        // Restricted mode is read once at creation and decides whether network loss triggers an
        // alert.
        waitingForNetwork=dataManager.getConfiguracion().isRestrictedMode();
        // Get intent data
        Intent intent = getIntent();
        // Busco el articulo al que pertenece los complementos
        String articuloId = intent.getStringExtra("com.telrirex.vendeya.ARTICULOID");
        // Obtengo el arreglo con los id de complementos ya seleccionados
        selectedIds = (ArrayList<Long>)intent.getSerializableExtra("com.telrirex.vendeya.ARRAYCOMPLEMENTOS");
        // inicializo el arreglo
        selectedCounts=new HashMap<String,Integer>();
        // recorro los ids y cuento cuantos seleccionados hay de cada opcion
        countSelected();
        // obtengo los datos del articulo
        articulo = dataManager.findArticuloById(Long.parseLong(articuloId));
        // Lista de complementos
       complementos = dataManager.findComplementosByCategoria(articulo.getCategoryId());
        // Asigna adapter al recycler view
       complementoAdapter = new ComplementoAdapter(complementos,selectedIds,this);
        // The adapter needs selectedIds to show existing choices as ticked, so countSelected has
        // to run before any toggle arrives.
        recyclerView.setAdapter(complementoAdapter);

        // botones
        Button cancelButton = (Button) findViewById(R.id.seleccionar_complementos_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelSelection();
            }
        });
        Button agregarButton = (Button) findViewById(R.id.seleccionar_complementos_agregar_button);
        agregarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                returnSelectedComplementos();
            }
        });

        // onResume registers the screen again, which restores it after onPause has set the
        // listener to null.
        VendeYAApplication.getInstance().setConnectivityListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        VendeYAApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        // Unlike clearConnectivityListener, this clears the listener without checking who holds
        // it, so while paused no screen receives network changes until another one registers.
        VendeYAApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }




    /** Capturo marca - desmarca de complemento **/
    @Override
    public boolean onCheckChange(Cart complemento,boolean isChecked){

        // The return value tells the adapter whether the tick is accepted; false means the box
        // must stay unticked.
        Device item = complemento.getFirstLine();
        Integer itemCount= selectedCounts.get(item.getLabel());
        // A missing count means nothing with this label is selected yet.
        if (itemCount==null) itemCount=0;

        // SI ESTA UNCHECK
        if (!isChecked) {

            // Remover de SelectedIds
            int index = 0;
            // Removes only the first matching id, by position. The break right after remove ends
            // the for-each before its iterator advances over the changed list, which would
            // otherwise throw ConcurrentModificationException.
            for (Long id : selectedIds) {
                if (id.equals(complemento.getId())) {
                    selectedIds.remove(index);
                    break;
                }
                index++;
            }
            // eliminar de contador de items
            selectedCounts.put(item.getLabel(),itemCount > 0 ? itemCount - 1 : 0);
        } else {

            // si es diferente de ilimitado
            if (item.getMaxQuantity()!=0){
                // si el valor supera la cantidad maxima no lo agrego
                if (itemCount >= item.getMaxQuantity()) {
                    String[] args = new String[1];
                    // The maximum is inserted as the single argument of the message template.
                    args[0]=item.getMaxQuantity().toString();
                    String cantidadMaximaErrorMensaje = AppUtils.formatTemplate(this.getString(R.string.seleccionar_complementos_mensaje_cantidad_maxima_error),args);
                    showToast(cantidadMaximaErrorMensaje);
                    // no lo agrego y retorno false
                    return false;
                } else {
                    // pero SI cumple con los limites lo agrego
                    selectedIds.add(complemento.getId());
                    selectedCounts.put(item.getLabel(),itemCount + 1);
                }

            } else {
                // lo agrego porque no hay cantidad maxima
                selectedIds.add(complemento.getId());
                selectedCounts.put(item.getLabel(),itemCount + 1);
            }
        }
        // si pasa todas las validaciones retorno true
        return true;
    }

}
