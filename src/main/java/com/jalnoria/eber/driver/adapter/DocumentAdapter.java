/*
 * Binds each ProviderDocument to a row. The name always shows; the expiry date and the number go
 * through showValue, which hides a line whose value is empty. The uploaded mark is visible only
 * when getIsUploaded returns 1. The list is held as given and read on each bind, and the context
 * supplies both the inflater and the label strings.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.ProviderDocument;
import com.yella.driver.R;

import java.util.ArrayList;

/**
 * The provider's documents: name, expiry date and number when there are any, and a mark once
 * uploaded.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private final Context context;
    private final ArrayList<ProviderDocument> documents;

    public DocumentAdapter(Context context, ArrayList<ProviderDocument> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        ProviderDocument document = documents.get(position);
        holder.nameView.setText(document.getName());
        showValue(holder.expireDateView, R.string.text_expire_date, document.getExpiredDate());
        showValue(holder.numberView, R.string.text_document_number, document.getUniqueCode());
        // INVISIBLE keeps the mark's space in the layout, unlike the GONE that showValue uses for
        // the text lines.
        holder.uploadedView.setVisibility(document.getIsUploaded() == 1 ? View.VISIBLE
                : View.INVISIBLE);
    }

    private void showValue(MyFontTextView view, int label, String value) {
        // Visibility is set both ways on every bind, so a recycled row that hid a line shows it
        // again for a document that has the value.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        // The text is set even when the line is hidden; the number label with value A12 reads as
        // the label followed by ": A12".
        view.setText(context.getString(label) + ": " + value);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final MyFontTextView nameView, expireDateView, numberView;
        final ImageView uploadedView;

        DocumentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvDocumentName);
            expireDateView = itemView.findViewById(R.id.tvDocumentExpireDate);
            numberView = itemView.findViewById(R.id.tvDocumentUniqueCode);
            uploadedView = itemView.findViewById(R.id.ivDocumentUploaded);
        }
    }
}
