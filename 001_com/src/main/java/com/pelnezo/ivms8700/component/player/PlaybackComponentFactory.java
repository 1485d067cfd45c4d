/*
 * Chooses the player for a host by its runtime parameter type. Checks run in the order shown and
 * the first match wins, so a type that also extends a later-checked type still gets the earlier
 * player. A null source, or one matching none of the four types, yields null.
 */
package com.pelnezo.ivms8700.component.player;

import com.pelnezo.ivms8700.component.PlayerControl;
import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.params.PlaybackParams;
import com.pelnezo.ivms8700.component.params.PlaybackParamsDevice;
import com.pelnezo.ivms8700.component.params.PlaybackParamsDownload;
import com.pelnezo.ivms8700.component.params.PlaybackParamsLive;

public class PlaybackComponentFactory {

    public static PlayerControl create(PlaybackHost source) {
        if (source instanceof PlaybackParamsLive) {
            return new FilePlayer(source);
        } else if (source instanceof PlaybackParamsDownload){
            return new RtspPlayer(source);
        } else if (source instanceof PlaybackParams) {
            return new PlaybackComponent(source);
        }else if (source instanceof PlaybackParamsDevice) {
            return new EzOpenPlayer(source);
        }
        return null;
    }
}
