/*
 * Server colour names whose ordinals index R.array.car_color_labels; reordering or inserting
 * entries shifts every label.
 */
package com.galnodor.utils

/**
 * Car colours as the server stores them (cor_carro). The order is the order of
 * R.array.car_color_labels, which holds each colour's text in the app's language.
 */
enum class CarColor {
    Dourado, Bege, Preto, Laranja, Azul, Rosa, Marrom, Verde, Prata, Cinza, Branco, Roxo, Vermelho, Amarelo
}
