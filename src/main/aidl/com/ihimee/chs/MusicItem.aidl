package com.ihimee.chs;

parcelable MusicItem;
