package com.garlenex.siamdio.core;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.garlenex.siamdio.helpers.TransistorKeys;
import com.google.firebase.example.fireeats.kotlin.model.Radio;

/**
 * Model for a station and information about its state.
 *
 */

public final class Station implements TransistorKeys, Cloneable, Comparable<Station>, Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a field added, removed or
     * moved must change both methods the same way.
     */
    protected Station(Parcel in) {
        mStationName = in.readString();
        mStationSubName = in.readString();
        mStationId = in.readString();
        mImageUrl = in.readString();
        mPlayed = in.readInt();
        mFavorited = in.readInt();
        mStreamUri = in.readParcelable(Uri.class.getClassLoader());
        mStationFetchResults = in.readBundle(Bundle.class.getClassLoader());
        mPlayback = in.readInt();
        // The selection flag travels as one byte, where any nonzero value reads back as true.
        mSelected = in.readByte() != 0;
        mMetadata = in.readString();
        mMimeType = in.readString();
        mChannelCount = in.readInt();
        mSampleRate = in.readInt();
        mBitrate = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild stations from a parcel.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    /**
     * Returns the name of a station.
     *
     */
    public String getStationName() {
        return mStationName;
    }

    public String getStationSubName() {
        return mStationSubName;
    }

    public String getImageUrl(){
        return mImageUrl;
    }

    public int getPlayed() {
        return mPlayed;
    }

    public int getFavorited() {
        return mFavorited;
    }

    /**
     * Returns the playback state.
     *
     */
    public int getPlaybackState() {
        return mPlayback;
    }

    public String getStationId() { return mStationId; }

    /**
     * Returns the Uri location of a station.
     *
     */
    public Uri getStreamUri() {
        return mStreamUri;
    }

    /**
     * Sets the playback state of this station.
     *
     */
    public void setPlaybackState(int playback) {
        mPlayback = playback;
    }

    /**
     * Returns metadata of station stream if present.
     *
     */
   public String getMetadata() {
        return mMetadata;
    }

    /**
     * Returns mime type of the stream if present.
     * Otherwise, return an empty string.
     *
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Returns channel count of the stream, if present.
     * Otherwise, returns negative value. Valid values are greater than 0.
     *
     */
    public int getChannelCount() {
        return mChannelCount;
    }

    /**
     * Returns sample rate of stream, if present in default units of hertz.
     * Otherwise, returns a negative value.
     *
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Returns bitrate of stream, if present, in default units of bits per second.
     * Otherwise, returns a negative value.
     *
     */
    public int getBitrate() {
        return mBitrate;
    }

    /**
     * Sets the name of a station.
     *
     * @param name the name of the station
     */
    public void setStationName(String name) {
        this.mStationName = name;
    }

    public void setStationSubName(String name){
        this.mStationSubName = name;
    }

    public void setImageUrl(String url){
        this.mImageUrl = url;
    }

    /**
     * Sets whether this station is selected.
     *
     * @param selected true if this station is selected
     */
    public void setSelectionState(boolean selected) {
        this.mSelected = selected;
    }

    /**
     * Sets the stream URI associated with this station.
     *
     * @param streamUri the station stream's location
     */
    public void setStreamUri(Uri streamUri) {
        this.mStreamUri = streamUri;
    }

    /**
     * Sets the metadata associated with this station.
     *
     * @param metadata the stream's metadata.
     */
    public void setMetadata(String metadata) {
        this.mMetadata = metadata;
    }

    /**
     * Sets the mime type associated with this station.
     *
     * @param mimeType the stream's mime type
     */
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * Sets the number of channels associated with this station.
     *
     * @param channelCount the stream's channel count
     */
    public void setChannelCount(int channelCount) {
        this.mChannelCount = channelCount;
    }

    /**
     * Sets the sample rate associated with this station.
     *
     * @param sampleRate the stream's sample rate
     */
    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    /**
     * Sets the bitrate associated with this station.
     *
     * @param bitrate the stream's bitrate
     */
    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    /**
     * Sets all station related variables to its initial values.
     */
    public void resetState() {
        // Only playback state and stream metadata reset; name, URIs, id and the played and
        // favorited counts stay.
        initializePlaybackMetadata();
    }

    /**
     * Fetch results start as an empty Bundle and stream metadata starts at its reset values. A
     * null URL string makes Uri.parse throw.
     */
    public Station(Radio radio){

        mStationFetchResults = new Bundle();
        mStationName = radio.getName();
        mStationSubName = radio.getSub_name();
        mStreamUri = Uri.parse(radio.getUrl());
        mStationId = radio.getId();
        mImageUrl = radio.getImage_url();
        mPlayed = radio.getPlayed();
        mFavorited = radio.getFavorited();

        initializePlaybackMetadata();
    }

    /**
     * Unlike the Radio constructor, this leaves the fetch bundle null and the stream metadata at
     * Java defaults: null strings and zero counts, not the -1 markers.
     */
    public Station(MediaMetadataCompat media){
        mStationName = media.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        mStationSubName = media.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        mStreamUri = Uri.parse(media.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        mStationId = media.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        mImageUrl = media.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        // A missing custom key reads as 0, and the long is cast to int.
        mPlayed = (int) media.getLong("METADATA_CUSTOM_KEY_PLAYED");
        mFavorited = (int) media.getLong("METADATA_CUSTOM_KEY_LIKES");

        // Stations built from session metadata count as already playing.
        mPlayback = PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Initializes the playback state and resets the stream metadata,
     * using negative values to represent invalid numeric values.
     *
     */
    private void initializePlaybackMetadata() {
        // Every freshly initialized station starts in the playing state.
        mPlayback = PlaybackStateCompat.STATE_PLAYING;
        // Initialize stream mMetadata.
        mMetadata = "";
        mMimeType = "";
        // -1 marks an unknown value, because valid channel counts, sample rates and bitrates are
        // positive.
        mChannelCount = -1;
        mSampleRate = -1;
        mBitrate = -1;
    }

    private String mStationName;
    private String mStationSubName;
    private String mImageUrl;
    private int mPlayed;
    private int mFavorited;
    private int mPlayback;
    private String mStationId;
    private Uri mStreamUri;
    private Bundle mStationFetchResults;
    private boolean mSelected;
    // Station stream mMetadata.
    private String mMetadata;
    private String mMimeType;
    private int mChannelCount;
    private int mSampleRate;
    private int mBitrate;

    @Override
    public int compareTo(Station another) {
        // Ordering ignores case, so names that differ only in case compare equal. A null name on
        // either side throws.
        return mStationName.compareToIgnoreCase(another.mStationName);
    }

    @Override
    public String toString() {
        return "Station [Name=" + mStationName + ", Uri=" + mStreamUri + ", Playback"
                + mPlayback + "]";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStationName);
        dest.writeString(mStationSubName);
        dest.writeString(mStationId);
        dest.writeString(mImageUrl);
        dest.writeInt(mPlayed);
        dest.writeInt(mFavorited);
        // The URI is written with its class name, which is why the reader passes Uri's class
        // loader.
        dest.writeParcelable(mStreamUri, flags);
        dest.writeBundle(mStationFetchResults);
        dest.writeInt(mPlayback);
        // The boolean is stored as 1 or 0 because the parcel is written field by field in a fixed
        // order.
        dest.writeByte((byte) (mSelected ? 1 : 0));
        dest.writeString(mMetadata);
        dest.writeString(mMimeType);
        dest.writeInt(mChannelCount);
        dest.writeInt(mSampleRate);
        dest.writeInt(mBitrate);
    }
}
