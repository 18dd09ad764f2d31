package com.sydeto.model;

parcelable Vpn;
