package com.telrirex.vendeya;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import app.adapters.PosRepository;
import app.adapters.TicketAdapter;
import app.model.Session;

/**
 * Sales list opened from InicioActivity's menu (behind the manager NIP when required): the finished
 * tickets, newest state from the repository. Tapping one opens it in CanalActivity; Up returns 1.
 */
public class VentasActivity extends AppCompatActivity implements TicketAdapter.TicketListener {

    PosRepository repository;
    RealmResults<Session> ventas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        repository = new PosRepository();
        // Ticket state 3 is a finished sale.
        ventas = repository.getSalesByStatus(repository.findEstadoTicket(3L));

        RecyclerView recyclerView = findViewById(R.id.ventas_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new TicketAdapter(ventas, this));
    }

    @Override
    public void onSelected(Session venta) {
        Intent intent = new Intent(this, CanalActivity.class);
        intent.putExtra("com.telrirex.vendeya.TICKETFOLIO", venta.getUuid());
        startActivityForResult(intent, 500);
    }

    @Override
    public boolean onSupportNavigateUp() {
        setResult(1, new Intent());
        finish();
        return true;
    }
}
