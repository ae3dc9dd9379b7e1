/*
 * Maps one monitoring JSON record onto fields through Jackson 1.x annotations: patient identity,
 * record length, rhythm counts and per-lead values.
 */
package com.welvono.consultant.objects;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are dropped instead of failing deserialization, and Lombok supplies the
 * accessors.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)

public class MonitoringData {

    @JsonProperty("id")
    private String id; // идентификатор

    @JsonProperty("deviceNum")
    private String deviceNum; // номер устройства пользователя

    /**
     * Stays "Name" when the JSON omits the key.
     */
    @JsonProperty("name")
    private String name = "Name"; // имя

    @JsonProperty("surname")
    private String surname; // фамилия

    @JsonProperty("patronymic")
    private String patronymic; // отчество

    /**
     * Boxed types let an absent key stay null instead of defaulting to zero.
     */
    @JsonProperty("birthYear")
    private Integer birthYear; // год рождения

    @JsonProperty("recordLen")
    private Long recordLen; // длительность записи

    @JsonProperty("event")
    private Integer event; // событие

    @JsonProperty("heartRate")
    private Integer heartRate; // частота сердечных сокращений

    /**
     * Explicit names keep the uppercase keys PQ, VE and SE exact.
     */
    @JsonProperty("PQ")
    private Float PQ;

    @JsonProperty("VE")
    private Integer VE;

    @JsonProperty("SE")
    private Integer SE;

    @JsonProperty("pauses")
    private Integer pauses; // паузы

    /**
     * The twelve lead fields are Floats, each mapped to a key named after its lead.
     */
    @JsonProperty("leadI")
    private Float leadI;

    @JsonProperty("leadII")
    private Float leadII;

    @JsonProperty("leadIII")
    private Float leadIII;

    @JsonProperty("leadAVR")
    private Float leadAVR;

    @JsonProperty("leadAVL")
    private Float leadAVL;

    @JsonProperty("leadAVF")
    private Float leadAVF;

    @JsonProperty("leadV1")
    private Float leadV1;

    @JsonProperty("leadV2")
    private Float leadV2;

    @JsonProperty("leadV3")
    private Float leadV3;

    @JsonProperty("leadV4")
    private Float leadV4;

    @JsonProperty("leadV5")
    private Float leadV5;

    @JsonProperty("leadV6")
    private Float leadV6;

}
