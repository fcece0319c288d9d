/*
 * Runs in the background and uploads image files. For each path it decodes the image and scales it
 * to 400 pixels wide, keeping the aspect ratio. It then compresses the image to JPEG,
 * Base64-encodes it and POSTs it as the form field "image" to the address set by setUploadPath.
 * Results go to the UploadListener, together with the stored button. The listener is called on the
 * background thread, so it must move any UI work to the UI thread itself. The listener and upload
 * path must be set before execute.
 */
package net.zenroria.todayinthecity.functions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.dd.processbutton.iml.ActionProcessButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EventListener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUploader extends AsyncTask<String, Void, String> {
    private ActionProcessButton desiredButton;
    private UploadListener fetchListener;
    /**
     * Used as the POST target, so setUploadPath must be called before execute.
     */
    private String uploadAddress = "";

    public void setButton(ActionProcessButton button) {
        this.desiredButton = button;
    }

    public void setListener(UploadListener listener) {
        this.fetchListener = listener;
    }

    public void setUploadPath(String path) {
        uploadAddress = path;
    }

    @Override
    protected String doInBackground(String... params) {
        String outPut = null;
        for (String path : params) {
            // A null path, or a file that does not decode as an image, reports an error and stops
            // the loop. Later paths are skipped and "ERROR" is returned.
            if (path == null) {
                // fetchListener is called without a null check, so setListener must have been
                // called first.
                fetchListener.onError(desiredButton, new Throwable("Dfsf"));
                outPut = "ERROR";
                break;
            }
            Bitmap bitmapOrg = BitmapFactory.decodeFile(path);
            if (bitmapOrg == null) {
                fetchListener.onError(desiredButton, new Throwable("Dfsf"));
                outPut = "ERROR";
                break;
            }

            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            double width = bitmapOrg.getWidth();
            double height = bitmapOrg.getHeight();

            // The width is fixed at 400 and the height scales by the same ratio, truncated. A
            // 1600×1200 image gives a ratio of 0.25 and a height of 300.
            double ratio = 400 / width;
            int newheight = (int) (ratio * height);

            System.out.println("———-width" + width);
            System.out.println("———-height" + height);

            bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 400, newheight,
                    true);
            // The scaled bitmap is written to the byte buffer as JPEG at quality 95.
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 95, bao);

            byte[] ba = bao.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("image", encodedImage));

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(uploadAddress);
                // UrlEncodedFormEntity URL-encodes the Base64 text, including its "+", "/" and
                // line-break characters.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                // The response body becomes both the task result and the second argument of
                // onComplete.
                outPut = EntityUtils.toString(response.getEntity());

                Log.d("log_tag ******", "good connection");
                fetchListener.onComplete(desiredButton, outPut);

                // The bitmap is recycled only after a successful upload.
                bitmapOrg.recycle();
            } catch (Exception e) {
                // On failure the listener gets the exception, and "ERROR" is returned unless a
                // later path succeeds.
                outPut = "ERROR";
                fetchListener.onError(desiredButton, e);
                Log.e("log_tag ******", "Error in http connection " + e.toString());
            }
        }
        // With several paths, each success or failure overwrites outPut, so the returned value
        // reflects the last path handled.
        return outPut;
    }

    /**
     * The result is not passed on here, so callers learn of outcomes only through the listener.
     */
    @Override
    protected void onPostExecute(String output) {
        super.onPostExecute(output);
    }

    /**
     * onComplete's second argument receives the server's response body, not a file path.
     */
    public interface UploadListener extends EventListener {
        public void onComplete(ActionProcessButton button, String path);

        public void onError(ActionProcessButton button, Throwable error);
    }


}
