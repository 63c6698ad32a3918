package com.prisania.utils;

/**
 * The reasons for a visit, in the order the screens list them. Screens pass and store a reason as
 * its ordinal (a doctor's services_available holds ordinals), so new constants go at the end and
 * existing ones keep their place.
 */
public enum Category {
    REGULAR_CHECKUP,
    PREGNANCY_CHECKUP,
    STD_CHECKUP,
    BIRTH_CONTROL,
    PAP_SMEAR,
    PCOD_PCOS,
    Menstrual_Disorders,
    Urinary_Tract,
    Abortion_Medical,
    Contraction_Advice,
    Nutrition_for_Pregnancy,
    Pre_and_Post_Delivery_Care,
    Maternal_Care,
    Polycystic_Ovary_Syndrome
}
