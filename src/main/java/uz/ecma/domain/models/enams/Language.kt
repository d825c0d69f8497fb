/*
 * Languages the app knows; AppModule supplies UZ.
 */
package uz.ecma.domain.models.enams

enum class Language { UZ, RU }
