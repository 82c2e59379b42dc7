package app.reader;

import app.cardreader.MirivoModel;

import kotlin.NoWhenBranchMatchedException;

import kotlin.comparisons.ComparisonsKt;

import printer.link.ConnectionState;

import java.util.Comparator;

/**
 * Orders readers by model: MirivoV2 ranks 0 and MirivoV1 ranks 1.
 */
public final class PairOrderComparator<T> implements Comparator {

    public PairOrderComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        MirivoModel model = ((ConnectionState) a).getDevice().getModel();
        int[] order = ReceiptListFragment.WhenMappings.$SwitchMap$app$cardreader$MirivoModel;
        int y = 0;
        int x;
        // MirivoTouchV1 throws IllegalStateException. A model with no entry in the table throws
        // too, so a list containing either fails when it is sorted.
        switch (order[model.ordinal()]) {
            case 1:
                x = 0;
                break;
            case 2:
                x = 1;
                break;
            case 3:
                throw new IllegalStateException("Should not appear in paired list".toString());
            default:
                throw new NoWhenBranchMatchedException();
        }
        Integer first = x;
        switch (order[((ConnectionState) b).getDevice().getModel().ordinal()]) {
            case 1:
                break;
            case 2:
                y = 1;
                break;
            case 3:
                throw new IllegalStateException("Should not appear in paired list".toString());
            default:
                throw new NoWhenBranchMatchedException();
        }
        return ComparisonsKt.compareValues(first, y);
    }
}
