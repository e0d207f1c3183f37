package com.hu.kkjjii.point.entity.event;

/** Posted when the similar-photo groups in TransferState are ready. */
public class LoadSimilarPhotosEvent {
}
