// Sample game code: tells the shell its resource versions and asks for the app version.
native.md5ResCfg("", JSON.stringify({"main.js": "1", "data.ss": "1", "preload.ss": "1"}));
native.getGameVersion("onGameVersion");
native.gameDebugLog("", "main.js loaded");
