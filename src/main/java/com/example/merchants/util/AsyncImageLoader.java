package com.example.merchants.util;

/**
 * 异步图片加载（MerchantDetailActivity只创建实例，图片由ImageManager2显示）
 */
public class AsyncImageLoader {
}
