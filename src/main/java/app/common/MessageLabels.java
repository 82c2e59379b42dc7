/*
 * Builds user-facing labels by loading a string resource template and filling its numbered
 * placeholders, such as {0} and {1}, through AppUtils.formatTemplate. Callers reach one shared
 * instance through getInstance. init must run before any label method: the template methods read
 * the stored Context, and the ones that use business terminology also read the configuration held
 * by the PosRepository that init creates. Values passed in fill the placeholders in order.
 * Channel, menu, search, complements and unit names come from that configuration.
 */
package app.common;

import android.content.Context;

import com.telrirex.vendeya.R;

import app.adapters.PosRepository;

/**
 * Provides dynamic labels with terminology used by the configured business
 */
public class MessageLabels {
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static MessageLabels instance;
    private PosRepository session = null;
    private Context context = null;

    /**
     * Checks for an existing instance without locking and enters the synchronized createInstance
     * only when none exists yet; the instance it returns has no Context or repository until init
     * is called.
     */
    public static MessageLabels getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    /**
     * Repeats the null check under the class lock so that two threads that both pass the first
     * check still share one instance.
     */
    private static synchronized MessageLabels createInstance() {
        if (instance == null) {
            instance = new MessageLabels();
        }
        return instance;
    }

    public String formatAboutVersion(String version) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_version_label), new String[]{version});
    }

    public String formatAboutValidity(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_vigencia_label), new String[]{value});
    }

    /**
     * Sets the state that the label methods depend on; calling it again replaces both the Context
     * and the repository with new ones.
     */
    public void init(Context argContext) {
        session = new PosRepository();
        context = argContext;
    }

    public String formatSelectComplements() {
        // The placeholder is filled with the configured complements label rather than an argument,
        // so the text follows the business configuration.
        return AppUtils.formatTemplate(context.getString(R.string.agregar_articulo_complementos_seleccionar_label), new String[]{session.getConfiguracion().getComplementosLabel()});
    }

    public String formatSearchByTitle() {
        return AppUtils.formatTemplate(context.getString(R.string.dialogo_buscar_por_titulo), new String[]{session.getConfiguracion().getBusquedaLabel()});
    }

    public String formatChangeChannel() {
        return AppUtils.formatTemplate(context.getString(R.string.canal_cambiar_de_canal_label), new String[]{session.getConfiguracion().getCanalLabel()});
    }

    public String getChannelName() {
        return session.getConfiguracion().getCanalLabel();
    }

    public String formatTicketEmail(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ticket_adapter_cliente_correo_label), new String[]{value});
    }

    public String formatTicketDescription(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ticket_adapter_cliente_descripcion_label), new String[]{value});
    }

    public String formatTicketAddress(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ticket_adapter_cliente_direccion_label), new String[]{value});
    }

    public String formatTicketOptional(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ticket_adapter_cliente_opcional_label), new String[]{value});
    }

    public String formatTicketPhone(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ticket_adapter_cliente_telefono_label), new String[]{value});
    }

    public String formatCodeNotFound(String code) {
        return AppUtils.formatTemplate(context.getString(R.string.codigo_no_existe_label), new String[]{code});
    }

    public String formatLoadingMenu() {
        return AppUtils.formatTemplate(context.getString(R.string.obteniendo_menu), new String[]{session.getConfiguracion().getMenuLabel()});
    }

    public String formatUpdateMessage() {
        return AppUtils.formatTemplate(context.getString(R.string.dialogo_actualizar_mensaje), new String[]{session.getConfiguracion().getMenuLabel()});
    }

    public String formatAboutAddress(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_direccion_label), new String[]{value});
    }

    public String formatTicketEmployeeName(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ticket_adapter_empleado_nombre_label), new String[]{value});
    }

    public String formatAboutBusiness(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_negocio_label), new String[]{value});
    }

    public String formatSalesChannel(String value) {
        // This template takes two placeholders: {0} receives the configured channel label and {1}
        // the given value.
        return AppUtils.formatTemplate(context.getString(R.string.ventas_nombre_canal_label), new String[]{session.getConfiguracion().getCanalLabel(), value});
    }

    public String formatSalesTicketNumber(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.ventas_ficha_numero_label), new String[]{value});
    }

    public String formatHomeSelectChannel() {
        return AppUtils.formatTemplate(context.getString(R.string.inicio_seleccionar_canal), new String[]{session.getConfiguracion().getCanalLabel()});
    }

    public String formatAboutBranch(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_sucursal_label), new String[]{value});
    }

    public String formatAboutPhone(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_telefono_label), new String[]{value});
    }

    public String formatAboutTerminalId(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_terminal_id_label), new String[]{value});
    }

    public String formatAboutTerminalName(String value) {
        return AppUtils.formatTemplate(context.getString(R.string.acerca_de_terminal_nombre_label), new String[]{value});
    }

    public String formatAmount(double value) {
        // Only values strictly above 1 get the plural "s", so 1, 0 and negatives keep the singular
        // unit label; e.g. 1500.5 becomes "1,500.5 " plus the unit label and "s", with separators
        // from the default locale.
        return AppUtils.formatNumber(value, "#,##0.##") + " " + session.getConfiguracion().getUnidadLabel() + (value > 1 ? "s" : "");
    }
}
