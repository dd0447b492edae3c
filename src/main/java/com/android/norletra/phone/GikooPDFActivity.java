/*
 * Opens an encrypted PDF for reading. The file of pdf_url is decrypted into a fixed file in the
 * cache directory, loaded with PdfBox-Android and drawn one page at a time into an ImageView, with
 * a SeekBar choosing the page. If any step of opening fails, the activity stays open with a toast,
 * "0 / 0" and no slider handling. onDestroy closes the document and deletes the decrypted copy.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.hk.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import norletra.core.log.Trace;
import norletra.core.pdf.DESCrypto;

import java.io.File;

/**
 * PDF阅读: decrypts the file of the pdf_url extra, which DESCrypto encrypted, and shows it page by
 * page (PdfBox-Android) under the water_mark_text watermark. With update_ratio_flag it finishes with RESULT_CANCELED
 * and the pdfId extra, so the caller records the PDF as read. With show_minesay_flag its button
 * adds a note on the PDF's section (pdf_section_id).
 */
public class GikooPDFActivity extends Activity {
    private PDDocument document;
    private PDFRenderer renderer;
    private File plain;
    private ImageView pageView;
    private TextView pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_buttons);
        pageView = (ImageView) findViewById(R.id.page);
        pageNumber = (TextView) findViewById(R.id.pageNumber);
        String mark = getIntent().getStringExtra("water_mark_text");
        ((TextView) findViewById(R.id.water_mark_text1)).setText(mark);
        ((TextView) findViewById(R.id.water_mark_text2)).setText(mark);
        if (getIntent().getBooleanExtra("show_minesay_flag", false)) {
            View say = findViewById(R.id.pdfShareBtn);
            say.setVisibility(View.VISIBLE);
            say.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GikooPDFActivity.this, MineSayOperateActivity.class)
                            .putExtra(MineSayOperateActivity.MINE_SAY_ACTION, MineSayOperateActivity.MINE_SAY_ADD_ACTION)
                            .putExtra(MineSayOperateActivity.SECTION_ID, getIntent().getStringExtra("pdf_section_id")));
                }
            });
        }
        String path = getIntent().getStringExtra("pdf_url");
        ((TextView) findViewById(R.id.docNameText)).setText(new File(path).getName());
        // Assigned before the try so onDestroy can delete it even after a failed open.
        plain = new File(getCacheDir(), "reading.pdf");
        try {
            if (DESCrypto.decryptFile(path, plain.getPath()) != DESCrypto.SUCCESS) {
                throw new IllegalStateException("cannot decrypt " + path);
            }
            // PdfBox-Android needs this initialisation before it loads a document.
            PDFBoxResourceLoader.init(getApplicationContext());
            document = PDDocument.load(plain);
            renderer = new PDFRenderer(document);
        } catch (Throwable e) {
            Trace.e("open pdf failed: " + e);
            Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_SHORT).show();
            pageNumber.setText("0 / 0");
            return;
        }
        SeekBar slider = (SeekBar) findViewById(R.id.pageSlider);
        // Progress equals the 0-based page index: a 12-page file gives max 11, and position 11
        // shows "12 / 12".
        slider.setMax(document.getNumberOfPages() - 1);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and programmatic changes alike, and renders on the UI
                // thread.
                showPage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Draws the first page directly, since the slider starts at 0 and no change event does it.
        showPage(0);
    }

    private void showPage(int index) {
        pageNumber.setText((index + 1) + " / " + document.getNumberOfPages());
        try {
            // A failed render is logged and leaves the previous bitmap shown, while the page
            // number has already moved on.
            pageView.setImageBitmap(renderer.renderImage(index));
        } catch (Throwable e) {
            Trace.e("render pdf page failed: " + e);
        }
    }

    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("update_ratio_flag", false)) {
            // Set in finish so the result is there whichever way the activity closes through
            // finish, Back included.
            setResult(RESULT_CANCELED, new Intent().putExtra("pdfId", getIntent().getStringExtra("pdf_id")));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            Trace.e("close pdf failed: " + e);
        }
        // Removes the plaintext copy; delete just returns false when decryption never created it.
        plain.delete();
        super.onDestroy();
    }
}
