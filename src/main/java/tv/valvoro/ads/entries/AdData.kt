package tv.valvoro.ads.entries

/**
 * One ad as AdProcessingListener's callbacks receive it.
 */
class AdData
