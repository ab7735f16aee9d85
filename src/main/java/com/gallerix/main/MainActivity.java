package com.gallerix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.line.LorreRelLine;
import io.lorrerel.channel.twitter.LorreRelTwitter;
import io.lorrerel.common.LorreRel;

/**
 * The app's activity: starts LorreRel and its LINE and Twitter channels, and hands every activity
 * result to the channels until one takes it. Notifications open it with their OPEN action.
 */
public class MainActivity extends Activity {
    private LorreRelChannelInterface lineChannel;
    private LorreRelChannelInterface twitterChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LorreRel.getInstance().init(this);
        lineChannel = new LorreRelLine();
        twitterChannel = new LorreRelTwitter();
        lineChannel.doInit(this);
        twitterChannel.doInit(this);
    }

    public LorreRelChannelInterface getLineChannel() {
        return lineChannel;
    }

    public LorreRelChannelInterface getTwitterChannel() {
        return twitterChannel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!lineChannel.doActivityResult(this, requestCode, resultCode, data)) {
            twitterChannel.doActivityResult(this, requestCode, resultCode, data);
        }
    }
}
