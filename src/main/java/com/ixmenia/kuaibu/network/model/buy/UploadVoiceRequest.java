/*
 * Builds a voice upload. The constructor fills params at once with the token, the duration text
 * and the audio file as a body part, so no setter call is needed before getParams.
 */
package com.ixmenia.kuaibu.network.model.buy;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.io.File;

public class UploadVoiceRequest extends XHttpRequest {


    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/upload_voice.php?";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public UploadVoiceRequest(String second, File voice) {
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("seconds", second);
        params.addBodyParameter("voice", voice);
    }
}
