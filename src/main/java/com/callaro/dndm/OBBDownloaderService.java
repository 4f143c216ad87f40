package com.callaro.dndm;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** The expansion-file download service that AlarmReceiver starts: the downloader library's service. */
public class OBBDownloaderService extends DownloaderService {
}
