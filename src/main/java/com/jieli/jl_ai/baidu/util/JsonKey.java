/*
 * Field names used to read and build the JSON of recognition and semantic results, gathered in one
 * interface so that code using them spells each key the same way.
 */
package com.jieli.jl_ai.baidu.util;

/**
 * 公用字段
 */
public interface JsonKey {
    /**
     * Error number field of a result; holds the key string only, so its meaning comes from the
     * payload that carries it.
     */
    final String KEY_ERR_NO = "err_no";
    final String KEY_PARSED_TEXT = "parsed_text";
    final String KEY_RAW_TEXT = "raw_text";
    final String KEY_RESULTS = "results";
    final String KEY_DOMAIN = "domain";
    final String KEY_SCORE = "score";
    final String KEY_WEATHER = "weather";
    final String KEY_START_DATE = "start_date";
    final String KEY_INTENT = "intent";
    final String KEY_TEMP = "temp";

    //视野搜索
    final String KEY_CENTRE = "centre";
    final String KEY_REGIN = "region";
    /**
     * JSON keys are case-sensitive, so "ANSWER" here and "answer" in KEY_ANSWER_LOW name two
     * different fields; pick the constant that matches the casing in the payload.
     */
    final String KEY_ANSWER = "ANSWER";
    final String KEY_ANSWER_LOW = "answer";

    final String KEY_KEYWORDS = "keywords";

    //导航
    final String KEY_START = "start";
    final String KEY_ROUTE_TYPE = "route_type";
    final String KEY_ROUTE_SORT = "route_sort";
    final String KEY_DRIVE_SORT = "drive_sort";
    //实况天气
    final String KEY_WIND = "wind";
    //周公解梦
    final String KEY_OBJECT = "object";
    //周易卜卦
    final String KEY_FOCUS = "focus";
    final String KEY_LUNARDAY = "lunarday";
    //星座
    final String KEY_CONSTALLATION = "constellation";
    //生肖
    final String KEY_ZODIAC = "zodiac";

    /**
     * The keys from here to KEY_TRAIN_TYPE are travel fields: dates, times, cities, stations,
     * airline and ticket or train type.
     */
    final String KEY_START_TIME = "start_time";
    final String KEY_DATE = "date";
    final String KEY_AIRLINE = "airline";
    final String KEY_FLIGHT_TYPE = "flight_type";
    final String KEY_DATE_BEGIN = "date_begin";
    final String KEY_DATE_END = "date_end";
    final String KEY_START_CITY = "start_city";
    final String KEY_ARRIVAL_CITY = "arrival_city";
    final String KEY_START_STATION = "start_station";
    final String KEY_ARRIVAL_STATION = "arrival_station";
    final String KEY_ARRIVAL_DATE = "arrival_date";
    final String KEY_ARRIVAL_TIME = "arrival_time";
    final String KEY_TICKET_TYPE = "ticket_type";
    final String KEY_TRAIN_TYPE = "train_type";
    /**
     * Price and discount are kept as key names only; whether their values arrive as numbers or
     * strings is up to the payload.
     */
    final String KEY_PRICE = "price";
    final String KEY_DISCOUNT = "discount";
    final String KEY_LBS_TAG = "lbs_tag";
    final String KEY_APPID = "appid";
    final String KEY_FEATIVAL = "featival";
    /**
     * Semantic form field, kept apart from the domain and intent keys above.
     */
    final String KEY_SEMANTIC_FORM = "semantic_form";

    final String KEY_MERGED_RES = "merged_res";

    final String KEY_ARRIVAL = "arrival";
}
