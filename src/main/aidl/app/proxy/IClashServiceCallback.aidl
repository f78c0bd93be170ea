package app.proxy;

interface IClashServiceCallback {
    oneway void onEvent(int state, String msg);
}
