/*
 * Turns each search hit into a "productId (possibility)" string, keeps the latest result list or
 * error in public fields, and writes the list into a single TextView. Results can arrive before or
 * after the view exists, so onCreateView and onResult both call show, which writes only when both
 * are set.
 */
package com.example.productsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hms.mlplugin.productvisionsearch.MLProductVisionSearchCapture;
import com.huawei.hms.mlsdk.productvisionsearch.MLProductVisionSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host app's fragment in the capture screen's sheet: it maps the search results to its own
 * items and lists them.
 */
public class ProductListFragment extends MLProductVisionSearchCapture.AbstractProductFragment<String> {
    /**
     * Stays null until the first onResult; callers poll it and set it back to null before starting
     * another search.
     */
    public List<String> results;

    /**
     * Set by onError and cleared on each onResult; earlier results are left in place when an error
     * arrives.
     */
    public Exception error;

    public TextView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new TextView(getContext());
        show();
        return list;
    }

    @Override
    public List<String> getProductList(List<MLProductVisionSearch> productVisionSearchList) {
        List<String> items = new ArrayList<>();
        for (MLProductVisionSearch product : productVisionSearchList) {
            // Example: id "a1" with possibility 0.876 gives "a1 (0.88)"; Locale.ENGLISH keeps the
            // dot as the decimal separator.
            items.add(String.format(Locale.ENGLISH, "%s (%.2f)", product.getProductId(), product.getPossibility()));
        }
        return items;
    }

    @Override
    public void onResult(List<String> results) {
        this.results = results;
        this.error = null;
        show();
    }

    @Override
    public boolean onError(Exception e) {
        this.error = e;
        // Not handled here: the capture screen shows its own error view.
        return false;
    }

    private void show() {
        // Either side may still be missing: the view before onCreateView, or the results before
        // the first onResult.
        if (list != null && results != null) {
            list.setText(results.isEmpty() ? "No products" : String.join("\n", results));
        }
    }
}
