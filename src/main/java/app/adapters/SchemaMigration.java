/*
 * Upgrades a stored Realm database schema step by step from the version it was last written with.
 * migrate runs a chain of blocks, each guarded by one oldVersion value. The blocks for 0 through
 * 25 end by incrementing oldVersion, so the next block's test also passes, and one call walks the
 * database through every later step in order. A database at version 20, for example, runs the
 * blocks for 20, 21, 22 and onward to 26. The steps add classes and fields, and where existing
 * rows need a value, transform callbacks fill it in row by row.
 */
package app.adapters;

import app.common.AppUtils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Realm calls migrate when a database's stored schema version is below the configured one. The
 * steps work on DynamicRealm objects through string class and field names, so each name must match
 * the model exactly.
 */
public class SchemaMigration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {

        // Every step changes this one schema. Later steps look up classes that earlier steps
        // created, so the blocks must keep their order.
        RealmSchema schema = realm.getSchema();

        // oldversion 0.0 ------------------------- inicio
        if (oldVersion == 0) {
            // A field's type cannot be changed in place, so the boolean impreso becomes an int
            // through a temporary field: add impreso_, copy true as 1 and false as 0, drop the old
            // field, then rename the temporary one back. The transform must run before
            // removeField, because it still reads the boolean.
            schema.get("Ticket")
                    .addField("impreso_", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("impreso_", obj.getBoolean("impreso") ? 1 : 0);
                        }
                    })
                    .removeField("impreso")
                    .renameField("impreso_", "impreso");

            // Incrementing lets the next block run in the same call, so a database at version 0
            // also receives every later step.
            oldVersion++;
        }

        // oldversion 1.0 ------------------------- inicio
        if (oldVersion == 1) {
            // Ticket already exists at this point, so Cliente can link to it through a list of
            // tickets. A long id serves as the primary key until the step for version 4 replaces
            // it.
            schema.create("Cliente")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("codigo", String.class, FieldAttribute.REQUIRED)
                    .addField("nombre", String.class)
                    .addField("direccion", String.class)
                    .addField("telefono", String.class)
                    .addField("email", String.class)
                    .addRealmListField("tickets", schema.get("Ticket"));

            oldVersion++;
        }

        // oldversion 2.0 ------------------------- inicio
        if (oldVersion == 2) {
            // Primitive double and boolean fields are non-nullable in Realm and start at 0 and
            // false in existing rows, so no transform is needed here or for the Configuracion flag
            // below.
            schema.get("Venta")
                    .addField("adicionado", double.class);

            schema.get("Venta")
                    .addField("impreso", boolean.class);

            schema.get("Configuracion")
                    .addField("imprimirComandaResumida", boolean.class);

            oldVersion++;
        }

        // oldversion 3.0 ------------------------- inicio
        if (oldVersion == 3) {
            // Boxed String fields are nullable, so existing Cliente rows get null for both new
            // fields.
            schema.get("Cliente")
                    .addField("descripcion", String.class)
                    .addField("opcional", String.class);

            oldVersion++;
        }

        // oldversion 4.0 ------------------------- inicio
        if (oldVersion == 4) {
            // Changes the Cliente key from the long id to the String clienteId and marks existing
            // rows as unsynced. The copy goes through clienteId_ because id must still be readable
            // while the new value is written; for example, id 42 becomes "42". clienteId can
            // become the key only after id, which carried the primary key, is removed, because a
            // Realm class holds at most one primary key.
            schema.get("Cliente")
                    .addField("sincronizado", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // REQUIRED on a boxed Boolean makes the field non-nullable, and this
                            // transform gives existing rows an explicit false.
                            obj.setBoolean("sincronizado", false);
                        }
                    })
                    .addField("clienteId_", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setString("clienteId_", obj.getLong("id") + "");
                        }
                    })
                    .removeField("id")
                    .renameField("clienteId_", "clienteId")
                    .addPrimaryKey("clienteId");

            oldVersion++;
        }

        // oldversion 5.0 ------------------------- inicio
        if (oldVersion == 5) {
            // Both classes are new and have no data to convert. REQUIRED keeps the marked boxed
            // fields from holding null.
            schema.create("Gerente")
                    .addField("userId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nip", String.class, FieldAttribute.REQUIRED);

            schema.create("Inventario")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nombre", String.class, FieldAttribute.REQUIRED)
                    .addField("unidadMedida", String.class, FieldAttribute.REQUIRED)
                    .addField("codigoBarras", String.class)
                    .addField("existencia", Double.class, FieldAttribute.REQUIRED)
                    .addField("cantidad", Double.class, FieldAttribute.REQUIRED)
                    .addField("sincronizado", Boolean.class, FieldAttribute.REQUIRED);

            oldVersion++;
        }

        // oldversion 6.0 ------------------------- inicio
        if (oldVersion == 6) {
            // The classes are created in dependency order because schema.get must find each linked
            // class: Gasto first, then GastoConcepto with its list of Gasto, then GastoCategoria
            // with its list of GastoConcepto.
            schema.create("Gasto")
                    .addField("gastoId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("fecha", Date.class, FieldAttribute.REQUIRED)
                    .addField("monto", Double.class, FieldAttribute.REQUIRED)
                    .addField("descripcion", String.class)
                    .addField("sincronizado", Boolean.class, FieldAttribute.REQUIRED);

            schema.create("GastoConcepto")
                    .addField("conceptoId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nombre", String.class, FieldAttribute.REQUIRED)
                    .addRealmListField("gastos", schema.get("Gasto"));

            schema.create("GastoCategoria")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nombre", String.class, FieldAttribute.REQUIRED)
                    .addRealmListField("conceptos", schema.get("GastoConcepto"));

            oldVersion++;
        }

        // oldversion 7.0 ------------------------- inicio
        if (oldVersion == 7) {
            // Existing tickets are set to false so that the new required flag has a defined value.
            schema.get("Ticket")
                    .addField("cuentaPorCobrar", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("cuentaPorCobrar", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 8.0 ------------------------- inicio
        if (oldVersion == 8) {
            // Same pattern as the Ticket flag: a new required Boolean, set to false on existing
            // Configuracion rows.
            schema.get("Configuracion")
                    .addField("modoRestrictivo", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("modoRestrictivo", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 9.0 ------------------------- inicio
        if (oldVersion == 9) {
            // rolId is a nullable Integer, but existing Gerente rows get 0 rather than null.
            schema.get("Gerente")
                    .addField("rolId", Integer.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("rolId", 0);
                        }
                    });

            // Sucursal must exist before Datos adds its list of sucursales below.
            schema.create("Sucursal")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nombre", String.class, FieldAttribute.REQUIRED)
                    .addField("facturacion", Double.class)
                    .addField("facturacionIva", Double.class)
                    .addField("tickets", Long.class)
                    .addField("articulos", Long.class);

            // The three new Date fields are nullable and stay null in existing Datos rows.
            schema.get("Datos")
                    .addField("sucursalId", Long.class, FieldAttribute.REQUIRED)
                    .addField("vigencia", Date.class)
                    .addField("fechaDesde", Date.class)
                    .addField("fechaHasta", Date.class)
                    .addRealmListField("sucursales", schema.get("Sucursal"));

            oldVersion++;
        }

        // oldversion 10.0 ------------------------- inicio
        if (oldVersion == 10) {
            // A single transform sets all three new required access flags to false on each
            // existing Gerente.
            schema.get("Gerente")
                    .addField("miNegocio", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("inventario", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("gasto", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("miNegocio", false);
                            obj.setBoolean("inventario", false);
                            obj.setBoolean("gasto", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 11.0 ------------------------- inicio
        if (oldVersion == 11) {
            // Empleado links to Ticket the same way Cliente does. The class starts empty, so no
            // transform runs.
            schema.create("Empleado")
                    .addField("empleadoId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("codigo", String.class, FieldAttribute.REQUIRED)
                    .addField("nombre", String.class)
                    .addField("nip", String.class)
                    .addField("activo", Boolean.class, FieldAttribute.REQUIRED)
                    .addRealmListField("tickets", schema.get("Ticket"));

            oldVersion++;
        }

        // oldversion 12.0 ------------------------- inicio
        if (oldVersion == 12) {
            // A new required flag, set to false on existing Configuracion rows.
            schema.get("Configuracion")
                    .addField("usarPistolaScanner", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("usarPistolaScanner", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 13.0 ------------------------- inicio
        if (oldVersion == 13) {
            // Existing tickets get false for the new required afectarInventario flag.
            schema.get("Ticket")
                    .addField("afectarInventario", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("afectarInventario", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 14.0 ------------------------- inicio
        if (oldVersion == 14) {
            // Each existing row of Ticket, Cliente, Gasto and Inventario gets the time
            // AppUtils.now() returns when its transform runs. These rows therefore carry the
            // migration time rather than null, even though the field is nullable.
            schema.get("Ticket")
                    .addField("ultimaSincronizacion", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDate("ultimaSincronizacion", AppUtils.now());
                        }
                    });
            schema.get("Cliente")
                    .addField("ultimaSincronizacion", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDate("ultimaSincronizacion", AppUtils.now());
                        }
                    });
            schema.get("Gasto")
                    .addField("ultimaSincronizacion", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDate("ultimaSincronizacion", AppUtils.now());
                        }
                    });
            schema.get("Inventario")
                    .addField("ultimaSincronizacion", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDate("ultimaSincronizacion", AppUtils.now());
                        }
                    });

            oldVersion++;
        }

        // oldversion 15.0 ------------------------- inicio
        if (oldVersion == 15) {
            // Existing configurations get gridLayout set to false and gridLayoutColumns set to 2.
            // Each transform sets only the field added just before it.
            schema.get("Configuracion")
                    .addField("gridLayout", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("gridLayout", false);
                        }
                    })
                    .addField("gridLayoutColumns", Integer.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("gridLayoutColumns", 2);
                        }
                    });

            oldVersion++;
        }

        // oldversion 16.0 ------------------------- inicio
        if (oldVersion == 16) {
            // Existing Venta rows get false for the new required modificado flag.
            schema.get("Venta")
                    .addField("modificado", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("modificado", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 17.0 ------------------------- inicio
        if (oldVersion == 17) {
            // Pedido is created first because EstadoPedido's list and Ticket's pedido link below
            // both look it up by name.
            schema.create("Pedido")
                    .addField("pedidoId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("estampa", Date.class, FieldAttribute.REQUIRED)
                    .addField("direccion", String.class)
                    .addField("telefono", String.class)
                    .addField("motivoCancelacion", String.class)
                    .addField("sincronizado", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("ultimaSincronizacion", Date.class);

            schema.create("EstadoPedido")
                    .addField("llave", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("nombre", String.class, FieldAttribute.REQUIRED)
                    .addRealmListField("pedidos", schema.get("Pedido"));

            // Terminal is a new class with no rows to convert.
            schema.create("Terminal")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("tokenNotificacion", String.class, FieldAttribute.REQUIRED)
                    .addField("sincronizado", Boolean.class, FieldAttribute.REQUIRED);

            // pedido is a single-object link and stays null in existing tickets. costoEnvio is
            // primitive and starts at 0.
            schema.get("Ticket")
                    .addRealmObjectField("pedido", schema.get("Pedido"))
                    .addField("costoEnvio", double.class);

            // sucursalAbiertoAPedidos is required and set to false. The primitive costoEnvio added
            // after the transform starts at 0.
            schema.get("Configuracion")
                    .addField("sucursalAbiertoAPedidos", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("sucursalAbiertoAPedidos", false);
                        }
                    })
                    .addField("costoEnvio", double.class);

            // The primitive orden fields start at 0 in existing Grupo and Articulo rows.
            schema.get("Grupo")
                    .addField("orden", int.class);

            schema.get("Articulo")
                    .addField("orden", int.class);

            // Existing Canal rows get false for the new required pedidos flag.
            schema.get("Canal")
                    .addField("pedidos", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("pedidos", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 18.0 ------------------------- inicio
        if (oldVersion == 18) {
            // dateCreated is nullable, but existing Venta rows receive the migration time from
            // AppUtils.now().
            schema.get("Venta")
                    .addField("dateCreated", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDate("dateCreated", AppUtils.now());
                        }
                    });

            // Canal's primitive orden starts at 0 in existing rows.
            schema.get("Canal")
                    .addField("orden", int.class);

            oldVersion++;
        }

        // oldversion 19.0 ------------------------- inicio
        if (oldVersion == 19) {
            // A new required flag, set to false on existing Configuracion rows.
            schema.get("Configuracion")
                    .addField("restringirAccesoAVentas", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("restringirAccesoAVentas", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 20.0 ------------------------- inicio
        if (oldVersion == 20) {
            // Complemento's orden is a nullable String, unlike the int orden fields added in
            // earlier steps, and stays null in existing rows.
            schema.get("Complemento")
                    .addField("orden", String.class);

            oldVersion++;
        }

        // oldversion 21.0 ------------------------- inicio
        if (oldVersion == 21) {
            // cantidadMaxima is a nullable Integer, but existing Categoria rows get 0.
            schema.get("Categoria")
                    .addField("cantidadMaxima", Integer.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("cantidadMaxima", 0);
                        }
                    });

            oldVersion++;
        }

        // oldversion 22.0 ------------------------- inicio
        if (oldVersion == 22) {
            // The required llave is filled from nombre, upper-cased with each space replaced by an
            // underscore, so "Tarjeta de credito" becomes "TARJETA_DE_CREDITO". comision is
            // nullable and stays null, and cobrarComisionCliente is set to false.
            schema.get("FormaPago")
                    .addField("llave", String.class, FieldAttribute.REQUIRED)
                    .addField("comision", Double.class)
                    .addField("cobrarComisionCliente", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("cobrarComisionCliente", false);
                            obj.setString("llave", obj.getString("nombre").toUpperCase().replaceAll(" ", "_"));
                        }
                    });

            // Of the three new Ticket fields, this transform sets only montoComisionFormaPago, to
            // 0. transaccionId stays null.
            schema.get("Ticket")
                    .addField("cobrarComisionCliente", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("transaccionId", String.class)
                    .addField("montoComisionFormaPago", Double.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDouble("montoComisionFormaPago", 0);
                        }
                    });

            oldVersion++;
        }

        // oldversion 23.0 ------------------------- inicio
        if (oldVersion == 23) {
            // The primitive adicionadoCancelado starts at 0 in existing Venta rows.
            schema.get("Venta")
                    .addField("adicionadoCancelado", double.class);

            oldVersion++;
        }

        // oldversion 24.0 ------------------------- inicio
        if (oldVersion == 24) {
            // A new required flag, set to false on existing Configuracion rows.
            schema.get("Configuracion")
                    .addField("empleadoObligatorio", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("empleadoObligatorio", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 25.0 ------------------------- inicio
        if (oldVersion == 25) {
            // A new required flag, set to false on existing Configuracion rows.
            schema.get("Configuracion")
                    .addField("restringirFinalizado", Boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("restringirFinalizado", false);
                        }
                    });

            oldVersion++;
        }

        // oldversion 26.0 ------------------------- inicio
        if (oldVersion == 26) {
            // porcentajeComisionFormaPago and the montoFijo below are nullable Doubles, yet
            // existing Ticket and FormaPago rows are given 0 rather than null.
            schema.get("Ticket")
                    .addField("porcentajeComisionFormaPago", Double.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDouble("porcentajeComisionFormaPago", 0);
                        }
                    });

            schema.get("FormaPago")
                    .addField("montoFijo", Double.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setDouble("montoFijo", 0);
                        }
                    });
        }
    }
}
