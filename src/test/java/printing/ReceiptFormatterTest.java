package printing;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Two-column lines fill the printer's width for the font they are printed in. */
public class ReceiptFormatterTest {

    @Test
    public void columnsFitTheLineWidthOfTheirFont() {
        assertEquals("Ficha: 7              Canal:Mesa", ReceiptFormatter.columns("Ficha: 7", "Canal:Mesa", PrintCodes.FONT_NORMAL).getText());
        // double width prints 16 characters: a left column too long is cut, the amount stays whole
        assertEquals("2 Hamburgu $71.5", ReceiptFormatter.columnsLine("2 Hamburguesa", "$71.5", PrintCodes.FONT_EXTRA_LARGE).getText());
        assertEquals(32, ReceiptFormatter.markedColumns("Ficha 3, 10:00:00", "$120", PrintCodes.TEXT_NORMAL).getText().length());
    }
}
